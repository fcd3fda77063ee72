package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.utils.YXUtils
import com.yx.basic.base.BaseFragment
import com.yx.basic.utils.Utils
import quoteformat.ColorAmountFormatter

/**
 * Deal statistics by price: per price level (highest first) the buy, sell and neutral volume.
 */
class DealStaticsPriceFragment : BaseFragment() {

    companion object {
        fun newInstance() = DealStaticsPriceFragment()
    }

    override fun getLayoutId() = R.layout.fragment_deal_statics_list

    override fun initBaseView(rootView: View) {
        val rows = rootView.requireViewById<LinearLayout>(R.id.deal_rows)
        val empty = rootView.requireViewById<TextView>(R.id.tv_deal_empty)
        val viewModel = ViewModelProvider(mActivity as FragmentActivity).get(TickDealViewModel::class.java)
        viewModel.deals.observe(this) { stats ->
            rows.removeAllViews()
            val levels = stats.prices.orEmpty().sortedByDescending { it.price }
            empty.visibility = if (levels.isEmpty()) View.VISIBLE else View.GONE
            for (level in levels) {
                val row = layoutInflater.inflate(R.layout.item_deal_statics, rows, false)
                row.requireViewById<TextView>(R.id.tv_deal_price).text = Utils.reBuildNum(stats.priceBase, level.price)
                row.requireViewById<TextView>(R.id.tv_deal_buy).apply {
                    text = ColorAmountFormatter.format(level.buy.toDouble())
                    setTextColor(YXUtils.getPriceUpColor())
                }
                row.requireViewById<TextView>(R.id.tv_deal_sell).apply {
                    text = ColorAmountFormatter.format(level.sell.toDouble())
                    setTextColor(YXUtils.getPriceDownColor())
                }
                row.requireViewById<TextView>(R.id.tv_deal_neutral).text = ColorAmountFormatter.format(level.neutral.toDouble())
                rows.addView(row)
            }
        }
    }
}
