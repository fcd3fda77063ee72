package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

/**
 * The HK page's index cards.
 */
public class IndexPage extends IndexCards {

    public IndexPage(String market) {
        super(market);
    }

    public void setTrend(TrendData trend, String id) {
        putTrend(trend, id);
    }

    public void updateQuote(QuoteInfo quote) {
        putQuote(quote);
    }

    /** The pages needed for the cards, pageSize a page (at least one). */
    public int getPageCount(int pageSize) {
        return Math.max(1, (stocks.size() + pageSize - 1) / pageSize);
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
