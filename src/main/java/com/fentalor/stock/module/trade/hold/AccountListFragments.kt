package com.fentalor.stock.module.trade.hold

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean
import com.fentalor.stock.module.trade.hold.model.AppCards
import com.fentalor.stock.module.trade.hold.model.AssetAccountItem
import com.fentalor.stock.module.trade.hold.model.AssetsStateModel
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.fentalor.stock.utils.OrderTextUtils
import java.math.BigDecimal
import java.math.RoundingMode

private const val MASK = "****"

private fun plain(value: Double?, scale: Int = 2): String =
    if (value == null) "--" else BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

/** Fills a card's content with one line of text per entry. */
private fun fillLines(injector: IViewInjector, lines: List<String>) {
    val content = injector.findViewById<LinearLayout>(R.id.item_layout_content)
    content.removeAllViews()
    val inflater = LayoutInflater.from(content.context)
    for (line in lines) {
        val row = inflater.inflate(R.layout.item_account_card_line, content, false) as TextView
        row.text = line
        content.addView(row)
    }
}

private fun orderLine(order: TodayOrderListBean): String =
    "${order.symbolName ?: order.symbol} ${if (order.entrustSide == "S") "S" else "B"} " +
        "${plain(order.entrustQty, 4)}@${plain(order.entrustPrice, 3)} ${OrderTextUtils.getStatusText(order.status)}"

/**
 * The asset cards with their holdings (name, quantity, market value) and the card's total. When
 * all positions are hidden the cards give way to the "positions hidden" card; with "show 100" a
 * card lists at most 100 holdings and a notice says some are hidden.
 */
class AccountListFragment : BaseAccountListFragment() {

    override val itemLayoutId: Int = R.layout.item_account_card

    private val amountsVisible: Boolean
        get() = ViewModelProvider(requireActivity()).get(AssetsStateModel::class.java).stateLiveData.value != false

    override fun bindItem(item: AssetAccountItem, injector: IViewInjector) {
        val hold = item.holdAsset
        val visible = amountsVisible
        injector.text(R.id.tv_card_total, if (hold == null) "" else
            "${if (visible) plain(hold.totalAsset) else MASK} ${hold.currency ?: ""}")
        val holds = hold?.holdInfos.orEmpty()
        val shown = if (viewModel.positionCode() == SHOW_100) holds.take(LIMIT) else holds
        fillLines(injector, shown.map {
            "${it.symbolName ?: it.symbol}  ${plain(it.holdingBalance, 4)}  " +
                if (visible) plain(it.absMarketValueLocal) else MASK
        })
    }

    /** The crypto home shows the crypto cards, the trade home the others. */
    override fun isVisibleAccount(assetAccount: AssetAccountItem): Boolean =
        (parentFragment is CryptoAssetFragment) == AppCards.isCrypto(assetAccount.appCardType)

    /** Draws the cards again (e.g. after amounts were masked or shown). */
    fun refreshCards() {
        if (view != null) bindAssets(viewModel.assetsData().value)
    }

    override fun onDataUpdated(data: MutableList<Any>) {
        if (isAssetsHidden) {
            data.removeAll { it is AssetAccountItem }
            data.add(0, HiddenCard(true))
        } else if (viewModel.positionCode() == SHOW_100 &&
            data.filterIsInstance<AssetAccountItem>().any { (it.holdAsset?.holdInfos?.size ?: 0) > LIMIT }) {
            data.add(data.size - 1, HiddenCard(false))
        }
    }

    companion object {
        private const val SHOW_100 = "100"
        private const val LIMIT = 100
    }
}

/** The asset cards with their orders of today. */
class AccountListTodayOrderFragment : BaseAccountListFragment() {

    override val itemLayoutId: Int = R.layout.item_account_card

    override fun bindItem(item: AssetAccountItem, injector: IViewInjector) {
        injector.text(R.id.tv_card_total, "")
        fillLines(injector, item.holdAsset?.todayOrders.orEmpty().map(::orderLine))
    }
}

/**
 * The asset cards with their condition orders or their smart orders (argument "key_order_kind");
 * tapping an open order's line modifies its price and quantity.
 */
class AccountListConditionOrSmartOrderFragment : BaseAccountListFragment() {

    override val itemLayoutId: Int = R.layout.item_account_card

    fun isSmartOrder(): Boolean = arguments?.getString(KEY_KIND) == KIND_SMART

    fun isConditionOrder(): Boolean = !isSmartOrder()

    override fun bindItem(item: AssetAccountItem, injector: IViewInjector) {
        injector.text(R.id.tv_card_total, "")
        val orders = if (isSmartOrder()) item.holdAsset?.smartOrders else item.holdAsset?.conditionOrders
        fillLines(injector, orders.orEmpty().map(::orderLine))
        val content = injector.findViewById<LinearLayout>(R.id.item_layout_content)
        orders.orEmpty().forEachIndexed { i, order ->
            content.getChildAt(i).setOnClickListener { order.buildModifyAction(mActivity, true) { viewModel.refresh() }?.invoke() }
        }
    }

    companion object {
        private const val KEY_KIND = "key_order_kind"
        const val KIND_CONDITION = "condition"
        const val KIND_SMART = "smart"

        @JvmStatic
        fun newInstance(kind: String) = AccountListConditionOrSmartOrderFragment().apply {
            arguments = Bundle().apply { putString(KEY_KIND, kind) }
        }
    }
}
