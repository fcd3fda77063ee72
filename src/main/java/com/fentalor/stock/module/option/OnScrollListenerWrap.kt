package com.fentalor.stock.module.option

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells onVisibleRangeChanged the first and last visible rows (inclusive) when a scroll comes to
 * rest on another range than the last one told.
 */
open class OnScrollListenerWrap : RecyclerView.OnScrollListener() {

    private var first = -1
    private var last = -1

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val newFirst = lm.findFirstVisibleItemPosition()
        val newLast = lm.findLastVisibleItemPosition()
        if (newFirst != first || newLast != last) {
            first = newFirst
            last = newLast
            onVisibleRangeChanged(newFirst, newLast)
        }
    }

    open fun onVisibleRangeChanged(firstVisible: Int, lastVisible: Int) {
    }
}
