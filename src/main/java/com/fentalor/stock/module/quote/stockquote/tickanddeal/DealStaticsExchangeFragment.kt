/*
 * Shows each exchange of the shared deal statistics as one row with its name, formatted volume and
 * share followed by a percent sign.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.view.View
import android.widget.TextView
import com.fentalor.stock.R
import com.yx.basic.utils.Utils
import quoteformat.ColorAmountFormatter

/**
 * Deal statistics by exchange (US): each exchange's volume and share, largest first.
 */
class DealStaticsExchangeFragment : DealStaticsListFragment<DealStatistics.ExchangeShare>() {

    companion object {
        fun newInstance() = DealStaticsExchangeFragment()
    }

    /**
     * A null exchange list gives no rows, so the base class shows its empty text; exchanges with
     * equal volume keep the server's order.
     */
    override fun items(stats: DealStatistics) = stats.exchanges.orEmpty().sortedByDescending { it.volume }

    override fun bind(row: View, item: DealStatistics.ExchangeShare, stats: DealStatistics) {
        row.requireViewById<TextView>(R.id.tv_deal_price).text = item.exchange
        row.requireViewById<TextView>(R.id.tv_deal_buy).text = ColorAmountFormatter.format(item.volume.toDouble())
        row.requireViewById<TextView>(R.id.tv_deal_sell).text = Utils.reBuildNum(2, item.ratio) + "%"
        // The row layout is shared with the price list, so its fourth column is cleared because an
        // exchange has no neutral figure.
        row.requireViewById<TextView>(R.id.tv_deal_neutral).text = ""
    }
}
