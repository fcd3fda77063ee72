package com.yx.basic.utils.log.quoteaccess

import com.yx.basic.utils.log.YXLog

/** Counts the quote views of each place (pay-per-use metering of quote access), with the event and security when given. */
object QuoteAccessTracker {
    private val counts = LinkedHashMap<String, Int>()

    @Synchronized
    fun track(position: String) {
        counts[position] = (counts[position] ?: 0) + 1
        YXLog.v("QuoteAccess", position)
    }

    @Synchronized
    fun track(position: String, event: String, stockId: String?) {
        track(position)
        YXLog.v("QuoteAccess", "$position|$event|$stockId")
    }

    @Synchronized
    fun count(position: String): Int = counts[position] ?: 0
}
