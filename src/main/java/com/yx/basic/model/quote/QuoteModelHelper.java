package com.yx.basic.model.quote;

import com.yx.basic.common.SingleManager;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.manager.QuoteManager;

/**
 * Entry to the quote model: its HTTP loader and the stream manager.
 */
public final class QuoteModelHelper {

    private static QuoteHttpLoader quoteHttpLoader;
    private static QuoteManager quoteManager;

    private QuoteModelHelper() {
    }

    public static synchronized void init() {
        if (quoteHttpLoader == null) {
            quoteHttpLoader = new QuoteHttpLoader();
        }
        if (quoteManager == null) {
            quoteManager = new QuoteManager();
        }
    }

    public static QuoteHttpLoader getQuoteHttpLoader() {
        init();
        return quoteHttpLoader;
    }

    public static QuoteManager getQuoteManager() {
        init();
        return quoteManager;
    }

    /**
     * True when HK indexes are to be read at the delayed (free) level: the user holds no
     * realtime HK permission (level 2).
     */
    public static boolean isSupportHKIndexDelay() {
        return SingleManager.getUserInfo().getHKQuotePermission() < 2;
    }
}
