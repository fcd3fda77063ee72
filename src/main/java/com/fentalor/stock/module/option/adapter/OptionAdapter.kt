/*
 * Lists one side of a chain in a RecyclerView backed by a SortedList. The list's callback is bound
 * to this adapter, so every add, replace or removal through Items notifies the view without extra
 * calls. indexOfPrice scans the sorted rows for the strike nearest a price, and onBindViewHolder
 * formats one row and makes it open its contract.
 */
package com.fentalor.stock.module.option.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity
import com.fentalor.stock.utils.YXUtils
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import java.util.Locale

/**
 * The rows of one side of an option chain, by strike: strike, contract, price and change rate. A
 * tap opens the contract's page. fromTrade tells which screen the chain was opened from.
 */
class OptionAdapter(private val activity: Activity, val fromTrade: Int) :
    RecyclerView.Adapter<OptionAdapter.Holder>() {

    /** The rows, kept sorted by strike; a row with a strike already held replaces it. */
    inner class Items {
        /**
         * The callback forwards SortedList changes as adapter notifications; compare places rows
         * by strike.
         */
        internal val list = SortedList(OptionChainData::class.java, object : SortedListAdapterCallback<OptionChainData>(this@OptionAdapter) {
            override fun compare(o1: OptionChainData, o2: OptionChainData) = o1.strikePrice.compareTo(o2.strikePrice)
            // Only a change in code, price or change rate makes an existing row rebind; other
            // fields are not compared.
            override fun areContentsTheSame(oldItem: OptionChainData, newItem: OptionChainData) =
                oldItem.code == newItem.code && oldItem.now == newItem.now && oldItem.roc == newItem.roc
            // Equal strikes mean the same row, so adding one updates it in place.
            override fun areItemsTheSame(item1: OptionChainData, item2: OptionChainData) = item1.strikePrice == item2.strikePrice
        })

        val size: Int get() = list.size()

        /**
         * An index out of range gives null instead of throwing.
         */
        operator fun get(index: Int): OptionChainData? = if (index in 0 until list.size()) list.get(index) else null

        fun clear() = list.clear()

        fun addAll(rows: List<OptionChainData>?) {
            // A null or empty list does nothing; rows are merged with those already held, and none
            // are removed.
            if (!rows.isNullOrEmpty()) list.addAll(rows)
        }

        /** Keeps only the rows given. */
        fun replaceAll(rows: List<OptionChainData>) = list.replaceAll(rows)
    }

    val items = Items()

    /** The row whose strike is nearest the price, or null for no rows. */
    fun indexOfPrice(price: Double): Int? {
        var best: Int? = null
        for (i in 0 until items.size) {
            val strike = items[i]?.strikePrice ?: continue
            // Strict < keeps the earlier row on a tie: strikes 10, 12, 14 and price 13 give
            // distances 3, 1, 1, so index 1 (strike 12).
            if (best == null || Math.abs(strike - price) < Math.abs(items[best]!!.strikePrice - price)) best = i
        }
        return best
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_option, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // A position with no row leaves the holder as last bound.
        val row = items[position] ?: return
        // One color from the change rate tints both price and change.
        val color = YXUtils.getPriceColorForChange(row.roc)
        holder.strike.text = String.format(Locale.US, "%.2f", row.strikePrice)
        holder.name.text = row.name
        holder.price.text = String.format(Locale.US, "%.2f", row.now)
        holder.price.setTextColor(color)
        // The sign is always shown: 1.5 gives "+1.50%", -0.256 gives "-0.26%".
        holder.change.text = String.format(Locale.US, "%+.2f%%", row.roc)
        holder.change.setTextColor(color)
        // The listener is set again on each bind, so a recycled view opens the contract it now
        // shows.
        holder.itemView.setOnClickListener { StockDetailActivity.startActivity(activity, row.market, row.code) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws when the view is created if the layout lacks this id.
         */
        val strike: TextView = view.findViewById<TextView>(R.id.tv_strike)!!
        val name: TextView = view.findViewById<TextView>(R.id.tv_name)!!
        val price: TextView = view.findViewById<TextView>(R.id.tv_price)!!
        val change: TextView = view.findViewById<TextView>(R.id.tv_change)!!
    }
}
