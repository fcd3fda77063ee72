package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/**
 * A monthly-plan stock row: the price placed between the day's low and high (horizontalBias 0 at
 * the low, 1 at the high). The plan's dividend yield is not in the quote and shows "--".
 */
public class MonthPlanStock extends RankItem {
    public String dividendYield = "--";
    public String rangeLow;
    public String rangeHigh;
    public float horizontalBias = 0.5f;

    public MonthPlanStock(String tag, QuoteInfo quoteInfo) {
        super(tag, quoteInfo);
        QuoteData data = quoteInfo.getQuote_data();
        rangeLow = data == null ? "--" : com.yx.basic.utils.Utils.reBuildNum(quoteInfo.getPrice_base(), data.getLow());
        rangeHigh = data == null ? "--" : com.yx.basic.utils.Utils.reBuildNum(quoteInfo.getPrice_base(), data.getHigh());
        if (data != null && data.getHigh() > data.getLow()) {
            horizontalBias = (float) ((data.getNow() - data.getLow()) / (data.getHigh() - data.getLow()));
        }
    }
}
