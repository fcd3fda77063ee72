package com.yx.quote.domainmodel.manager;

/**
 * The quote streams of the app.
 */
public class QuoteManager {

    private static volatile boolean mergeIgnoreTime;

    /**
     * Whether a pushed quote is merged into the one held even when it is older.
     */
    public static void mergeQuoteIgnoreTime(boolean ignoreTime) {
        mergeIgnoreTime = ignoreTime;
    }
}
