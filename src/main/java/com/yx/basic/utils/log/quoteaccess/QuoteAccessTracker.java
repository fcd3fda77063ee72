package com.yx.basic.utils.log.quoteaccess;

import com.yx.basic.utils.log.YXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the quote pages a user opens (page, event, security) for the access statistics; the
 * records are kept in memory and logged.
 */
public final class QuoteAccessTracker {

    public static final QuoteAccessTracker INSTANCE = new QuoteAccessTracker();

    private final List<String> records = new ArrayList<>();

    private QuoteAccessTracker() {
    }

    public synchronized void track(String page, String event, String stockId) {
        String record = page + "|" + event + "|" + stockId;
        records.add(record);
        YXLog.i("QuoteAccess", record);
    }

    public synchronized List<String> getRecords() {
        return new ArrayList<>(records);
    }
}
