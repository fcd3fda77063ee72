package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A hot plate card (industry or concept) of a rank list.
 */
public class HotPanelItem extends MarketItem {
    private final String tag;
    private final QuoteInfo quote;

    public HotPanelItem(String tag, QuoteInfo quote) {
        this.tag = tag;
        this.quote = quote;
    }

    public String getTag() {
        return tag;
    }

    public QuoteInfo getQuote() {
        return quote;
    }
}
