package com.yx.basic.model.quote;

import com.yx.quote.conduct.http.QuoteHttpLoader;

/**
 * Entry to the quote model: its HTTP loader.
 */
public final class QuoteModelHelper {

    private static QuoteHttpLoader quoteHttpLoader;

    private QuoteModelHelper() {
    }

    public static synchronized void init() {
        if (quoteHttpLoader == null) {
            quoteHttpLoader = new QuoteHttpLoader();
        }
    }

    public static QuoteHttpLoader getQuoteHttpLoader() {
        init();
        return quoteHttpLoader;
    }
}
