/*
 * Shows KStock rows in a RecyclerView: name and code with the first match of keyword coloured, and
 * a check view selected from the item's isSelected. setDataList replaces the rows and redraws them
 * all. keyword is read only at bind time, so a new keyword shows once rows are bound again. A tap
 * hands the row's current position and its KStock to the listener from setOnItemClickListener.
 */
package com.fentalor.stock.module.quote.kcompare

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtils
import compare.KStock
import java.util.Locale

/**
 * The stocks of the K-line comparison (search results or the picked ones): name and code with the
 * keyword marked, and a check for a picked stock. A tap reports the row and its KStock.
 */
class KSearchAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var keyword: String? = null
    private var data: List<KStock> = emptyList()
    private var onItemClick: ((Int, Any) -> Unit)? = null

    fun setDataList(list: List<KStock>) {
        // Copies the caller's list, so the row count stays fixed until the next setDataList.
        data = ArrayList(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (Int, Any) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_k_compare_stock, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val stock = item.stock
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = mark(stock.name ?: "")
        // The code reads e.g. "700" and "hk" as "700.HK", and the keyword can match across the
        // dot.
        holder.itemView.findViewById<TextView>(R.id.tv_code).text =
            mark(stock.code + "." + stock.market.uppercase(Locale.ROOT))
        holder.itemView.findViewById<View>(R.id.iv_check).isSelected = item.isSelected
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not captured at bind time, so a moved row reports
            // where it is now. NO_POSITION, a row on its way out, is ignored.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) {
                onItemClick?.invoke(at, data[at])
            }
        }
    }

    private fun mark(text: String): CharSequence {
        val key = keyword
        val span = SpannableString(text)
        if (!key.isNullOrEmpty()) {
            // Case is ignored under Locale.ROOT and only the first hit is coloured. For example,
            // keyword "TEN" in "Tencent" matches at 0, so characters 0 to 3 are coloured. The span
            // length is key.length applied to the original text.
            val at = text.lowercase(Locale.ROOT).indexOf(key.lowercase(Locale.ROOT))
            if (at >= 0) {
                span.setSpan(ForegroundColorSpan(ResourceUtils.getColor(R.color.colorAccent)), at,
                    at + key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return span
    }
}
