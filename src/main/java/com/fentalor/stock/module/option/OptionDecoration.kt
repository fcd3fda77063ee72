package com.fentalor.stock.module.option

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import com.fentalor.stock.R
import com.fentalor.stock.module.option.adapter.OptionAdapter
import com.fentalor.stock.utils.ResourceUtils
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import com.yx.quote.domainmodel.model.quote.data.OptionChainData
import java.util.Locale

/**
 * Draws the underlying's price as a line with its label between the two strikes around it. In
 * single mode (a list not centred on the price) no line is drawn. With no rows it is locked:
 * a new price needs no redraw.
 */
class OptionDecoration private constructor(
    private val size: () -> Int,
    private val strikeAt: (Int) -> Double?
) : RecyclerView.ItemDecoration() {

    constructor(items: OptionAdapter.Items) : this({ items.size }, { items[it]?.strikePrice })

    constructor(sorted: SortedList<OptionChainData>) : this({ sorted.size() }, { sorted.get(it).strikePrice })

    private var quoteInfo: QuoteInfo? = null
    private var singleMode = false
    private val linePaint = Paint().apply { strokeWidth = 3f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun getQuoteInfo(): QuoteInfo? = quoteInfo

    fun setQuoteInfo(quote: QuoteInfo?) {
        quoteInfo = quote
    }

    fun isLocked(): Boolean = size() == 0

    fun setSingleMode(single: Boolean) {
        singleMode = single
    }

    /** The position of the first row whose strike is above the price, or -1. */
    private fun priceRow(): Int {
        val price = quoteInfo?.quote_data?.now ?: return -1
        for (i in 0 until size()) {
            val strike = strikeAt(i) ?: continue
            if (strike > price) return i
        }
        return -1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, 0)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (singleMode) return
        val row = priceRow()
        if (row <= 0) return
        val price = quoteInfo?.quote_data?.now ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == row) {
                val y = child.top.toFloat()
                linePaint.color = ResourceUtils.getColor(R.color.colorPrimary)
                textPaint.color = linePaint.color
                textPaint.textSize = 10f * parent.resources.displayMetrics.scaledDensity
                textPaint.textAlign = Paint.Align.RIGHT
                c.drawLine(0f, y, parent.width.toFloat(), y, linePaint)
                c.drawText(String.format(Locale.US, "%.2f", price), parent.width - 8f, y - 4f, textPaint)
            }
        }
    }
}
