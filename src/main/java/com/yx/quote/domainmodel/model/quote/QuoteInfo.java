package com.yx.quote.domainmodel.model.quote;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

/**
 * One security's quote: the security, its price base (decimal digits of its prices), the
 * permission level it was served at and the quote data.
 */
public class QuoteInfo {

    private Stock stock;
    private int price_base;
    private int level;
    private QuoteData quote_data;

    public QuoteInfo() {
    }

    public QuoteInfo(Stock stock, int priceBase, int level, QuoteData quoteData) {
        this.stock = stock;
        this.price_base = priceBase;
        this.level = level;
        this.quote_data = quoteData;
    }

    public Stock getStock() {
        return stock;
    }

    public int getPrice_base() {
        return price_base;
    }

    /** The permission level the server answered this quote at (0 delayed, 1 BMP, 2 realtime). */
    public int getLevel() {
        return level;
    }

    public QuoteData getQuote_data() {
        return quote_data;
    }
}
