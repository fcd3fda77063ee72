/*
 * Shows the shared statistics one row per price level, with buy, sell and neutral volume under the
 * price.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.view.View
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.utils.YXUtils
import com.yx.basic.utils.Utils
import quoteformat.ColorAmountFormatter

/**
 * Deal statistics by price: per price level (highest first) the buy, sell and neutral volume.
 */
class DealStaticsPriceFragment : DealStaticsListFragment<DealStatistics.PriceLevel>() {

    companion object {
        fun newInstance() = DealStaticsPriceFragment()
    }

    /**
     * Highest price first; a null price list gives no rows, and the base class then shows its
     * empty text.
     */
    override fun items(stats: DealStatistics) = stats.prices.orEmpty().sortedByDescending { it.price }

    override fun bind(row: View, item: DealStatistics.PriceLevel, stats: DealStatistics) {
        // stats.priceBase goes to the formatter together with each price, so all rows of one
        // answer are formatted alike.
        row.requireViewById<TextView>(R.id.tv_deal_price).text = Utils.reBuildNum(stats.priceBase, item.price)
        row.requireViewById<TextView>(R.id.tv_deal_buy).apply {
            text = ColorAmountFormatter.format(item.buy.toDouble())
            // Buy volume takes the up color and sell volume the down color, while neutral keeps
            // the layout's own color.
            setTextColor(YXUtils.getPriceUpColor())
        }
        row.requireViewById<TextView>(R.id.tv_deal_sell).apply {
            text = ColorAmountFormatter.format(item.sell.toDouble())
            setTextColor(YXUtils.getPriceDownColor())
        }
        row.requireViewById<TextView>(R.id.tv_deal_neutral).text = ColorAmountFormatter.format(item.neutral.toDouble())
    }
}
