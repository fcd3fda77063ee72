/*
 * Shows an AlertDialog that lists each day as its date text and day text. Tapping an item passes
 * the DateInfo at the same index to onPicked.
 */
package com.fentalor.stock.module.quote.market.view

import android.app.AlertDialog
import android.content.Context
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.api.response.TradeDayResponse

/**
 * A list dialog of trade days; picking one passes it on.
 */
class TradeDayPicker(
    private val context: Context,
    private val days: ArrayList<TradeDayResponse.DateInfo>,
    private val onPicked: (TradeDayResponse.DateInfo) -> Unit
) {
    /**
     * Null until show() runs, and read-only from outside; each show() replaces it with the new
     * dialog.
     */
    var dialog: AlertDialog? = null
        private set

    fun show() {
        val labels = days.map { "${it.dateText} ${it.dayText}" }.toTypedArray()
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.trade_day_pick)
            .setItems(labels) { _, which -> onPicked(days[which]) }
            .show()
    }
}
