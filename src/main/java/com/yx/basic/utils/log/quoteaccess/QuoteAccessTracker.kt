package com.yx.basic.utils.log.quoteaccess

import com.yx.basic.utils.log.YXLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the quote pages the user reached (by page name) and logs each visit.
 */
object QuoteAccessTracker {
    private val counts = ConcurrentHashMap<String, AtomicInteger>()

    fun track(page: String) {
        val n = counts.getOrPut(page) { AtomicInteger() }.incrementAndGet()
        YXLog.v("QuoteAccessTracker", "$page #$n")
    }

    fun count(page: String): Int = counts[page]?.get() ?: 0
}
