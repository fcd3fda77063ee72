/*
 * Shows a full-width dropdown list of fund accounts and reports the one the user taps. The
 * constructor inflates the layout, registers a SlimAdapter binder for FundAccount rows and sets
 * the window to close on outside touches or on taps on the backdrop. Callers pass rows and the
 * current account through updateAccounts, then call showAsDropDown, which on API 24+ sizes the
 * window to fill the space between the anchor's bottom and the navigation bar. Tapping a row
 * closes the popup first, then calls onAccountSelected with that row's adapter position.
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
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.fentalor.stock.R
import com.fentalor.stock.databinding.LayoutAccountPopRecyclerViewBinding
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.Organization
import com.yx.basic.checkType
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.utils.UIUtil

class AccountSwitchPopup(private val context: Context?) : PopupWindow(context) {

    interface AccountSelectListener {
        fun onAccountSelected(position: Int, account: LoginResponse.FundAccount)
    }

    private var listener: AccountSelectListener? = null
    private val binding: LayoutAccountPopRecyclerViewBinding
    /**
     * Each bound row is compared to this with equals to decide whether its check mark shows; only
     * updateAccounts sets it.
     */
    private var selectedAccount: LoginResponse.FundAccount? = null
    private var dimBackground = false

    init {
        binding = LayoutAccountPopRecyclerViewBinding.inflate(LayoutInflater.from(context), null, false)
        binding.root.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        setupAdapter()
        contentView = binding.root
        // Both MATCH_PARENT so the see-through window covers everything below the anchor; on API
        // 24+ showAsDropDown replaces the height with a computed value.
        width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // With outside touches enabled, a touch beyond the window reaches onTouchOutside as
        // ACTION_OUTSIDE; focusable lets the back key close the window.
        isOutsideTouchable = true
        isFocusable = true

        setTouchInterceptor(::onTouchOutside)
        // Row views set their own click listeners and take their taps, so this fires only for taps
        // on the empty backdrop around the list.
        contentView.setOnClickListener(::dismissOnClick)
    }

    private fun dismissOnClick(view: View) = dismiss()

    private fun setupAdapter() {
        val adapter = SlimAdapter.create()
        adapter.register(
            R.layout.item_asset_account_switch,
            LoginResponse.FundAccount::class.java,
        ) { data, injector ->
            bindAccountItem(data, injector)
        }
        adapter.attachTo(binding.recyclerView)
    }

    /**
     * Consumes only ACTION_OUTSIDE, after dismissing; any other event returns false and is handled
     * by the window as usual.
     */
    private fun onTouchOutside(view: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_OUTSIDE) {
            dismiss()
            return true
        }
        return false
    }

    /**
     * Crypto rows show cryptos_account_type_iv and hide account_type_iv, other rows the reverse;
     * the label text is still written into account_type_iv either way.
     */
    private fun bindAccountItem(data: LoginResponse.FundAccount, injector: IViewInjector) {
        val isCryptos = data.isCrypto
        injector.visibility(R.id.cryptos_account_type_iv, if (isCryptos) View.VISIBLE else View.GONE)
        injector.visibility(R.id.account_type_iv, if (isCryptos) View.GONE else View.VISIBLE)

        val accountTypeText = buildLabel(data)
        (injector.findViewById(R.id.account_type_iv) as TextView?)?.text = accountTypeText
        (injector.findViewById(R.id.title_tv) as TextView?)?.text = buildTitle(data)
        (injector.findViewById(R.id.fund_account_tv) as TextView?)?.text = "(${data.fundAccount})"
        // Only the row equal to selectedAccount shows the check mark; binding resets visibility
        // both ways because row views are recycled.
        injector.findViewById<View>(R.id.image_select).visibility =
            if (data == selectedAccount) View.VISIBLE else View.GONE

        // Set again on every bind so a recycled view never keeps the previous row's data.
        injector.itemView().setOnClickListener {
            onAccountItemClick(injector, data, it)
        }
    }

    private fun onAccountItemClick(
        injector: IViewInjector,
        data: LoginResponse.FundAccount,
        view: View,
    ) {
        // The popup is already closed when the listener runs; the position is read at click time,
        // so it is the row's current adapter position.
        dismiss()
        listener?.onAccountSelected(injector.getItemPosition(), data)
    }

    /**
     * Under the FUCHANG types a future flag wins over an option flag; otherwise only isMargin
     * picks margin over cash, and crypto is not checked here because that label view is hidden for
     * crypto rows.
     */
    private fun buildLabel(data: LoginResponse.FundAccount): String? {
        // Future and option accounts get their own labels only for the FUCHANG app types
        if (checkType(Organization.FUCHANG) || checkType(Organization.FUCHANG_HS)) {
            if (data.isFuture) {
                return ResourceUtils.getString(R.string.future_account_label)
            }
            if (data.isOption) {
                return ResourceUtils.getString(R.string.option_account_label)
            }
        }

        return ResourceUtils.getString(
            if (data.isMargin) R.string.margin_account_label else R.string.cash_account_label,
        )
    }

    private fun buildTitle(data: LoginResponse.FundAccount): String? {
        // Future and option accounts get their own titles only for the FUCHANG app types
        if (checkType(Organization.FUCHANG) || checkType(Organization.FUCHANG_HS)) {
            if (data.isFuture) {
                return ResourceUtils.getString(R.string.future_account_text)
            }
            if (data.isOption) {
                return ResourceUtils.getString(R.string.option_account_text)
            }
        }
        // Crypto is checked before margin, so a crypto account that is also margin gets the
        // virtual asset title.
        if (data.isCrypto) {
            return ResourceUtils.getString(R.string.virtual_asset_account)
        }
        return ResourceUtils.getString(
            if (data.isMargin) R.string.account_type_margin else R.string.account_type_cash,
        )
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    //                                      public  Method                                     //
    /////////////////////////////////////////////////////////////////////////////////////////////

    fun setOnAccountSelectedListener(listener: AccountSelectListener?) {
        this.listener = listener
    }

    override fun showAsDropDown(anchor: View?) {
        // Example: window height 2400, navigation bar 120, anchor bottom 600 gives a height of
        // 2400 - 120 - 600 = 1680; below API 24 the height stays MATCH_PARENT.
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor?.getGlobalVisibleRect(rect) // 获取可视部分，此方法为window坐标系统
            val visibleHeight = rect.bottom  // 获取anchorView底部的坐标（Y轴）
            var navigationBarHeight = 0
            // The navigation bar height is subtracted only when the context is an Activity;
            // otherwise it counts as 0.
            if (context is Activity) {
                navigationBarHeight = UIUtil.getNavigationBarHeight(context)
            }
            val screenHeight: Int = UIUtil.getWindowScreenHeight(context) -
                navigationBarHeight
            height = screenHeight - visibleHeight
        }

        super.showAsDropDown(anchor)
    }

    /**
     * 更新数据刷新页面
     */
    fun updateAccounts(list: List<*>?, fundAccount: LoginResponse.FundAccount?) {
        // Stored before the data update so rows bound by the refresh already compare against the
        // new selection.
        selectedAccount = fundAccount
        (binding.recyclerView.adapter as SlimAdapter?)?.updateData(list)
    }

    override fun dismiss() {
        if (dimBackground) {
            val activity = contentView.context as Activity
            UIUtil.setBackgroundAlpha(activity, 1.0f)
        }
        super.dismiss()
    }
}
