/*
 * Opens IndexCards' protected putQuote and putTrend to the A-share page and lets it set the number
 * of cards per page.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

/**
 * The A-share page's index cards.
 */
public class MarketIndexItem extends IndexCards {

    public MarketIndexItem(String market) {
        super(market);
    }

    public void updateQuote(QuoteInfo quote) {
        putQuote(quote);
    }

    public void updateTrend(TrendData trend, String id) {
        putTrend(trend, id);
    }

    /**
     * Replaces the default of 3; the value is kept without any range check.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
