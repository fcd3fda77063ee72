/*
 * Shows a full-width dropdown of asset accounts, each row an icon and a name, and reports the one
 * the user taps. The constructor builds the list and SlimAdapter and sets the window to close on
 * outside touches or on backdrop taps. setAssets supplies rows and the current item,
 * showAsDropDown on API 24+ sizes the window to the space below the anchor, and a row tap closes
 * the popup before calling onAssetSelected with the row position.
 */
package com.fentalor.stock.module.trade.views

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.hold.model.AssetAccountItem
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.UIUtil

class AssetAccountPopup(private val context: Context?) : PopupWindow(context) {

    private var recyclerView: RecyclerView

    private var listener: AssetSelectListener? = null
    private var selectedAccount: AssetAccountItem? = null
    private var dimBackground = false

    interface AssetSelectListener {

        fun onAssetSelected(position: Int, accountItem: AssetAccountItem)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_assets_pop_recycler_view, null)
        // The !! throws if the layout has no recycler_view.
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = SlimAdapter.create()
        adapter.register(
            R.layout.item_asset_account,
            AssetAccountItem::class.java,
        ) { data, injector ->
            bindAssetItem(data, injector)
        }
        adapter.attachTo(recyclerView)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Outside touches arrive at onTouchOutside as ACTION_OUTSIDE; focusable lets the back key
        // close the window.
        isOutsideTouchable = true
        isFocusable = true

        setTouchInterceptor(::onTouchOutside)
        // Rows take their own taps, so this closes the popup only for taps on the empty area
        // around the list.
        contentView.setOnClickListener(::dismissOnClick)
    }

    private fun dismissOnClick(view: View) = dismiss()

    /**
     * Both casts are non-null, so the row layout must hold an ImageView icon_account and a
     * TextView text_account_name or binding throws.
     */
    private fun bindAssetItem(data: AssetAccountItem, injector: IViewInjector) {
        (injector.findViewById(R.id.icon_account) as ImageView).setImageResource(data.iconRes)
        (injector.findViewById(R.id.text_account_name) as TextView).text = data.accountName
        // Only the row equal to selectedAccount shows its check mark; visibility is set both ways
        // because row views are recycled.
        injector.findViewById<View>(R.id.image_select).visibility =
            if (data == selectedAccount) View.VISIBLE else View.GONE

        injector.itemView().setOnClickListener {
            onAssetItemClick(injector, data, it)
        }
    }

    /**
     * Returns true only for ACTION_OUTSIDE, after dismissing; other events pass on to the window.
     */
    private fun onTouchOutside(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            dismiss()
            return true
        }
        return false
    }

    private fun onAssetItemClick(
        injector: IViewInjector,
        data: AssetAccountItem,
        view: View,
    ) {
        // The listener runs after the popup has closed, with the position read at click time.
        dismiss()
        listener?.onAssetSelected(injector.getItemPosition(), data)
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //                                      public  Method                                     //
    /////////////////////////////////////////////////////////////////////////////////////////////

    fun setOnAssetSelectedListener(listener: AssetSelectListener?) {
        this.listener = listener
    }

    fun setAssets(list: List<*>?, account: AssetAccountItem?) {
        // Set before updating data so rows bound by the refresh compare against the new selection;
        // the !! throws if no adapter is attached.
        this.selectedAccount = account
        (recyclerView.adapter as SlimAdapter?)!!.updateData(list)
    }

    override fun showAsDropDown(anchor: View?) {
        // Example: window height 2000, navigation bar 100, anchor bottom 500 gives a height of
        // 1400; the bar is subtracted only for an Activity context, and below API 24 the height
        // stays MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor?.getGlobalVisibleRect(rect) // 获取可视部分，此方法为window坐标系统
            val visibleHeight = rect.bottom  // 获取anchorView底部的坐标（Y轴）
            var navigationBarHeight = 0
            if (context is Activity) {
                navigationBarHeight = UIUtil.getNavigationBarHeight(context)
            }
            val screenHeight: Int = UIUtil.getWindowScreenHeight(context) -
                navigationBarHeight
            height = screenHeight - visibleHeight
        }

        super.showAsDropDown(anchor)
    }

    override fun dismiss() {
        if (dimBackground) {
            val activity = contentView.context as Activity
            UIUtil.setBackgroundAlpha(activity, 1.0f)
        }
        super.dismiss()
    }
}
