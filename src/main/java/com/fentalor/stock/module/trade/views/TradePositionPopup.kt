/*
 * Shows a bubble popup with three choices for how positions are displayed: hide all, "100" and
 * show all. It builds on BasePopupWindow, filling its mData in initItemData and binding rows into
 * its mRecyclerView through a lazily created SlimAdapter. selectedPosition holds the highlighted
 * row index; a row tap or selectItem changes it. showAsDropDown dims the activity to 0.6 alpha and
 * places the bubble below or above the anchor, whichever has room, and dismiss restores full
 * alpha.
 */
package com.fentalor.stock.module.trade.views

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.module.quote.stockquote.views.BasePopupWindow
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.ViewClickUtils
import com.fentalor.stock.views.bubble.ArrowDirection
import com.fentalor.stock.views.recycler.SlimAdapter
import com.yx.basic.utils.UIUtil

class TradePositionPopup(context: Context?) : BasePopupWindow<Any?>(context) {

    private var positionListener: ((PositionItem) -> Unit)? = null
    /**
     * Index into mData of the highlighted row; 0 is the hide-all item added first by initItemData.
     */
    private var selectedPosition = 0

    val items: List<Any>
        get() = mData

    /**
     * Created on first access, which happens in init; it registers the row binder, attaches to
     * mRecyclerView and loads mData.
     */
    private val adapter by lazy {
        SlimAdapter.create()
            .register<PositionItem>(
                R.layout.item_trade_position,
                PositionItem::class.java,
            ) { bean, injector ->
                injector.text(R.id.tv_trade_position, bean.title)
                // The row whose bound position equals selectedPosition gets the selected state on
                // its text view.
                val isSelect = selectedPosition == injector.getItemPosition()
                val tv = injector.findViewById(R.id.tv_trade_position) as TextView
                tv.isSelected = isSelect

                // The tap records the new index, then notifies the listener and closes the popup;
                // the highlight changes on screen only after the next notifyDataSetChanged.
                ViewClickUtils.setClickListener(injector.itemView()) {
                    selectedPosition = injector.getItemPosition()
                    positionListener?.invoke(bean)
                    dismiss()
                }
            }
            .attachTo(mRecyclerView)
            .updateData(mData)
    }

    init {
        // -1 is MATCH_PARENT; the layout params below are MATCH_PARENT by WRAP_CONTENT, leaving an
        // 18dp inset on each side of the bubble.
        width = -1

        val lp = FrameLayout.LayoutParams(-1, -2)
        lp.leftMargin = UIUtil.dip2px(18f)
        lp.rightMargin = UIUtil.dip2px(18f)
        mBubbleLayout.layoutParams = lp

        adapter.notifyDataSetChanged()
    }

    /**
     * Undoes the 0.6 dimming applied in showAsDropDown.
     */
    override fun dismiss() {
        super.dismiss()
        val activity = contentView.context as Activity
        UIUtil.setBackgroundAlpha(activity, 1.0f)
    }

    override fun getItemHeight(context: Context?): Int {
        return UIUtil.dip2px(40f)
    }

    /**
     * Items are added in this order, so hide all, "100" and show all sit at positions 0, 1 and 2,
     * which selectedPosition uses.
     */
    override fun initItemData(context: Context?) {
        super.initItemData(context)
        mData = ArrayList()

        var title = ResourceUtils.getString(R.string.trade_position_hide_all)
        mData.add(PositionItem(title, "0"))

        title = ResourceUtils.getString(R.string.trade_position_100)
        mData.add(PositionItem(title, "100"))

        title = ResourceUtils.getString(R.string.trade_position_show_all)
        mData.add(PositionItem(title, ""))
    }

    fun setPositionListener(listener: ((PositionItem) -> Unit)?) {
        positionListener = listener
    }

    override fun showAsDropDown(anchor: View) {
        // 获取控件位置
        if (!anchor.isAttachedToWindow) return

        // The activity is dimmed before the window is placed; dismiss sets it back to 1.0.
        val activity = contentView.context as Activity
        UIUtil.setBackgroundAlpha(activity, 0.6f)

        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        // 计算居中位置offset
        val offset: Int = if (UIUtil.getWindowScreenHeight(anchor.context) -
            UIUtil.getNavigationBarHeight(anchor.context as Activity) - anchor.height -
            location[1] >
            getRealHeight(anchor.context)
        ) {
            mBubbleLayout.setArrowDirection(ArrowDirection.TOP_CENTER)

            (anchor.width - (getItemWidth(anchor.context) + 2 * mBubbleLayout.shadowSize)) / 2
        } else {
            // Not enough room below, so the bubble is drawn above: x centers it on the anchor and
            // y is the anchor top plus 5dp minus the popup height, overlapping the anchor by 5dp.
            mBubbleLayout.setArrowDirection(ArrowDirection.BOTTOM_CENTER)

            super.showAtLocation(
                anchor,
                Gravity.NO_GRAVITY,
                location[0] +
                    (
                        (anchor.width - (getItemWidth(anchor.context) + 2 * mBubbleLayout.shadowSize)) /
                            2
                        ),
                location[1] + UIUtil.dip2px(5f) -
                    getRealHeight(anchor.context),
            )
            adapter.notifyDataSetChanged()
            return
        }
        // 展示
        super.showAsDropDown(anchor, offset, -UIUtil.dip2px(5f))
        adapter.notifyDataSetChanged()
    }

    fun getPositionListener(): ((PositionItem) -> Unit)? {
        return positionListener
    }

    fun selectItem(item: PositionItem?) {
        // A null item leaves the selection unchanged; otherwise matching is by code only, and an
        // unknown code also leaves it unchanged while the list still refreshes.
        if (item == null) return
        // The cast assumes mData holds only PositionItem entries, which initItemData ensures.
        mData.firstOrNull { (it as PositionItem).code == item.code }?.let { selectedItem ->
            selectedPosition = mData.indexOf(selectedItem)
        }
        adapter.notifyDataSetChanged()
    }

    class PositionItem(val title: String, val code: String) {

        companion object {
            /**
             * Codes other than "", "0" and "100" get the hide-all title but keep their own code;
             * example: fromCode("50") gives code "50", which selectItem matches to no row.
             */
            fun fromCode(code: String): PositionItem {
                return when (code) {
                    "" -> {
                        val title = ResourceUtils.getString(R.string.trade_position_show_all)
                        PositionItem(title, code)
                    }

                    "0" -> {
                        val title = ResourceUtils.getString(R.string.trade_position_hide_all)
                        PositionItem(title, code)
                    }

                    "100" -> {
                        val title = ResourceUtils.getString(R.string.trade_position_100)
                        PositionItem(title, code)
                    }

                    else -> {
                        val title = ResourceUtils.getString(R.string.trade_position_hide_all)
                        PositionItem(title, code)
                    }
                }
            }
        }

        /**
         * Equality needs both title and code to match, so items built from strings of a different
         * language are not equal even with the same code; hashCode combines the same two fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PositionItem) return false
            if (title != other.title) return false
            if (code != other.code) return false
            return true
        }

        override fun hashCode(): Int {
            return 31 * title.hashCode() + code.hashCode()
        }

        override fun toString(): String {
            return "PositionItem(title=$title, code=$code)"
        }
    }
}
