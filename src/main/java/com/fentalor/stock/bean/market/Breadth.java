package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rise/fall overview of a rank page: how many of its stocks rose and fell, and how many fall
 * in each change-rate band (below -5%, -5..-2, -2..0, flat, 0..2, 2..5, above 5%).
 */
public class Breadth extends MarketItem {
    protected final String market;
    private int riseCount;
    private int fallCount;
    private final int[] overview = new int[7];
    private String time = "--";

    Breadth(String market) {
        this.market = market;
    }

    protected void count(RankInfo rankInfo) {
        riseCount = 0;
        fallCount = 0;
        java.util.Arrays.fill(overview, 0);
        List<QuoteInfo> datas = rankInfo.getDatas();
        long latest = 0;
        if (datas != null) {
            for (QuoteInfo q : datas) {
                if (q.getQuote_data() == null) {
                    continue;
                }
                double roc = q.getQuote_data().getRoc();
                if (roc > 0) {
                    riseCount++;
                } else if (roc < 0) {
                    fallCount++;
                }
                int band = roc < -5 ? 0 : roc < -2 ? 1 : roc < 0 ? 2 : roc == 0 ? 3 : roc <= 2 ? 4 : roc <= 5 ? 5 : 6;
                overview[band]++;
                latest = Math.max(latest, q.getQuote_data().getTime());
            }
        }
        time = latest > 0 ? new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(latest)) : "--";
    }

    public String getRiseCount() {
        return String.valueOf(riseCount);
    }

    public String getFallCount() {
        return String.valueOf(fallCount);
    }

    protected String time() {
        return time;
    }

    public int[] getOverviewData() {
        return overview;
    }
}
