package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.yx.basic.base.BaseFragment
import com.yx.basic.utils.Utils
import quoteformat.ColorAmountFormatter

/**
 * Deal statistics by exchange (US): each exchange's volume and share, largest first.
 */
class DealStaticsExchangeFragment : BaseFragment() {

    companion object {
        fun newInstance() = DealStaticsExchangeFragment()
    }

    override fun getLayoutId() = R.layout.fragment_deal_statics_list

    override fun initBaseView(rootView: View) {
        val rows = rootView.requireViewById<LinearLayout>(R.id.deal_rows)
        val empty = rootView.requireViewById<TextView>(R.id.tv_deal_empty)
        val viewModel = ViewModelProvider(mActivity as FragmentActivity).get(TickDealViewModel::class.java)
        viewModel.deals.observe(this) { stats ->
            rows.removeAllViews()
            val shares = stats.exchanges.orEmpty().sortedByDescending { it.volume }
            empty.visibility = if (shares.isEmpty()) View.VISIBLE else View.GONE
            for (share in shares) {
                val row = layoutInflater.inflate(R.layout.item_deal_statics, rows, false)
                row.requireViewById<TextView>(R.id.tv_deal_price).text = share.exchange
                row.requireViewById<TextView>(R.id.tv_deal_buy).text = ColorAmountFormatter.format(share.volume.toDouble())
                row.requireViewById<TextView>(R.id.tv_deal_sell).text = Utils.reBuildNum(2, share.ratio) + "%"
                row.requireViewById<TextView>(R.id.tv_deal_neutral).text = ""
                rows.addView(row)
            }
        }
    }
}
