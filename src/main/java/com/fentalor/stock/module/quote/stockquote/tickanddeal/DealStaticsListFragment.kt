/*
 * Base of the deal statistics list pages: it observes the activity's TickDealViewModel and, for
 * each new statistics value, rebuilds its rows from items and fills each one through bind.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.yx.basic.base.BaseFragment

/**
 * A list page of the deal statistics: one row per item of the screen's statistics, or the empty
 * text when there are none.
 */
abstract class DealStaticsListFragment<T> : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_deal_statics_list

    /** The rows' items, in display order. */
    protected abstract fun items(stats: DealStatistics): List<T>

    /**
     * Fills one inflated row; stats is passed so that a row can use values that apply to the whole
     * answer, such as priceBase.
     */
    protected abstract fun bind(row: View, item: T, stats: DealStatistics)

    override fun initBaseView(rootView: View) {
        val rows = rootView.requireViewById<LinearLayout>(R.id.deal_rows)
        val empty = rootView.requireViewById<TextView>(R.id.tv_deal_empty)
        // Scoped to the activity, so every list page and TickDealActivity share one view model and
        // one statistics value.
        val viewModel = ViewModelProvider(mActivity as FragmentActivity).get(TickDealViewModel::class.java)
        viewModel.deals.observe(this) { stats ->
            rows.removeAllViews()
            // A null value comes from a successful answer without data; the rows are already
            // removed, so only the empty text shows.
            if (stats == null) {
                empty.visibility = View.VISIBLE
                return@observe
            }
            val items = items(stats)
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            for (item in items) {
                // Inflated against rows without attaching, so the parent's layout params apply
                // before addView.
                val row = layoutInflater.inflate(R.layout.item_deal_statics, rows, false)
                bind(row, item, stats)
                rows.addView(row)
            }
        }
    }
}
