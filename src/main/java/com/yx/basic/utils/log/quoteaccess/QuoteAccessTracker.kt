package com.yx.basic.utils.log.quoteaccess

import com.yx.basic.utils.log.YXLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Counts how often each quote page (and stock) was shown, for pay-per-use quote metering.
 */
object QuoteAccessTracker {

    private val counts = ConcurrentHashMap<String, Int>()

    fun track(page: String) {
        add(page)
    }

    fun track(page: String, action: String, stockId: String?) {
        add("$page|$action|${stockId ?: ""}")
    }

    /** How often the page (or "page|action|stockId") was tracked. */
    fun countOf(key: String): Int = counts[key] ?: 0

    private fun add(key: String) {
        counts.merge(key, 1, Int::plus)
        YXLog.i("QuoteAccessTracker", key)
    }
}
