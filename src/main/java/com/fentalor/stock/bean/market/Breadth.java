package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rise/fall overview of a rank page: how many of the whole list's stocks rose and fell, and how
 * many fall in each change-rate band (below -5%, -5..-2, -2..0, flat, 0..2, 2..5, above 5%), as the
 * rank answer counts them; the time is the latest of the page's quotes.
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
        System.arraycopy(rankInfo.getOverview(), 0, overview, 0, overview.length);
        fallCount = overview[0] + overview[1] + overview[2];
        riseCount = overview[4] + overview[5] + overview[6];
        List<QuoteInfo> datas = rankInfo.getDatas();
        long latest = 0;
        if (datas != null) {
            for (QuoteInfo q : datas) {
                if (q.getQuote_data() == null) {
                    continue;
                }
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
