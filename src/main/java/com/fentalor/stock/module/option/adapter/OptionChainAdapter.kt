/*
 * Shows one side of a T-style chain, with rows kept in a SortedList whose callback notifies this
 * adapter. setOptionType and setCurrentPrice supply what binding needs to shade in-the-money rows,
 * and a new price rebinds every row. getAnchorPrice returns the stored strike nearest the price,
 * so findPositionByPrice, which compares strikes exactly, can map it back to its row.
 */
package com.fentalor.stock.module.option.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.YXUtils
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import java.util.Locale

/**
 * The T-style rows of one side of an option chain (optionType 1 calls, 2 puts), sorted by
 * strike: the strike stays, the quote columns scroll sideways with the header. Rows in the money
 * at the current price are shaded.
 */
class OptionChainAdapter(private val recyclerView: RecyclerView) : RecyclerView.Adapter<OptionChainAdapter.Holder>() {

    /**
     * Calls (1) until set; a new type reaches only rows bound afterwards.
     */
    private var optionType = 1
    /**
     * Before a price is set, 0.0 shades no call rows and every put row with a positive strike.
     */
    private var currentPrice = 0.0

    private val sortedList = SortedList(OptionChainData::class.java, object : SortedListAdapterCallback<OptionChainData>(this) {
        override fun compare(o1: OptionChainData, o2: OptionChainData) = o1.strikePrice.compareTo(o2.strikePrice)
        // Only these five fields decide whether an existing row rebinds.
        override fun areContentsTheSame(a: OptionChainData, b: OptionChainData) =
            a.code == b.code && a.now == b.now && a.roc == b.roc && a.volume == b.volume && a.openInterest == b.openInterest
        override fun areItemsTheSame(item1: OptionChainData, item2: OptionChainData) = item1.strikePrice == item2.strikePrice
    })

    private fun strike(row: OptionChainData) = row.strikePrice

    fun getSortedList(): SortedList<OptionChainData> = sortedList

    fun setOptionType(type: Int) {
        optionType = type
    }

    fun setCurrentPrice(price: Double) {
        // A push with the same price skips rebinding every row.
        if (price != currentPrice) {
            currentPrice = price
            // Rebinding all rows re-evaluates their shading against the new price.
            notifyItemRangeChanged(0, sortedList.size())
        }
    }

    /** The strike nearest the current price (0 for no rows). */
    fun getAnchorPrice(): Double {
        var anchor = 0.0
        var best = Double.MAX_VALUE
        for (i in 0 until sortedList.size()) {
            val s = strike(sortedList.get(i))
            // Strict < keeps the lower strike on a tie: strikes 95, 100, 105 and price 101 give
            // 100; with price 102.5, 100 and 105 tie and 100 wins.
            if (Math.abs(s - currentPrice) < best) {
                best = Math.abs(s - currentPrice)
                anchor = s
            }
        }
        return anchor
    }

    /** The position of the row with that strike, or -1. */
    fun findPositionByPrice(price: Double): Int {
        for (i in 0 until sortedList.size()) {
            // Exact equality finds values that came from these rows, such as getAnchorPrice's
            // result, but not a nearby price.
            if (strike(sortedList.get(i)) == price) return i
        }
        return -1
    }

    override fun getItemCount() = sortedList.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_option_chain, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = sortedList.get(position)
        val color = YXUtils.getPriceColorForChange(row.roc)
        // At price 100, a call at 95 and a put at 105 are shaded; a strike equal to the price is
        // never shaded.
        val inTheMoney = if (optionType == 1) row.strikePrice < currentPrice else row.strikePrice > currentPrice
        // Color 0 is transparent, so a recycled view loses shading from its previous row.
        holder.itemView.setBackgroundColor(
            if (inTheMoney) ResourceUtils.getColor(R.color.option_in_the_money) else 0
        )
        holder.strike.text = String.format(Locale.US, "%.2f", row.strikePrice)
        holder.price.text = String.format(Locale.US, "%.2f", row.now)
        holder.price.setTextColor(color)
        // Change is shown signed without a percent sign; the change rate below adds one.
        holder.change.text = String.format(Locale.US, "%+.2f", row.change)
        holder.change.setTextColor(color)
        holder.roc.text = String.format(Locale.US, "%+.2f%%", row.roc)
        holder.roc.setTextColor(color)
        holder.volume.text = row.volume.toString()
        holder.openInterest.text = row.openInterest.toString()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val strike: TextView = view.findViewById<TextView>(R.id.tv_strike)!!
        val price: TextView = view.findViewById<TextView>(R.id.tv_price)!!
        val change: TextView = view.findViewById<TextView>(R.id.tv_change)!!
        val roc: TextView = view.findViewById<TextView>(R.id.tv_roc)!!
        val volume: TextView = view.findViewById<TextView>(R.id.tv_volume)!!
        val openInterest: TextView = view.findViewById<TextView>(R.id.tv_open_interest)!!
    }
}
