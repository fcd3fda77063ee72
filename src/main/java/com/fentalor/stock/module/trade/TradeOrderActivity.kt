/*
 * Runs the order-entry screen. The form's stock and price drive a live quote stream and a
 * trade-quantity query, and submitting builds an EntrustOrderRequest that waits in a confirmation
 * dialog until TradeLoader places it. Prices go through PRICE_SCALE, so the server gets them
 * rounded to thousandths. Shared fields link the steps: quantities caps the order size once
 * loaded, pendingRequest and pendingDialog carry the order from the dialog to placement, and
 * market decides which order types match and what the two pager pages show. A placed or modified
 * order posts refresh events on the app's bus and refreshes the pages that are attached.
 */
package com.fentalor.stock.module.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest
import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse
import com.fentalor.stock.module.trade.api.response.StockTradeInfo
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse
import com.fentalor.stock.module.trade.hold.HoldRecordFragment
import com.fentalor.stock.module.trade.order.OrderDialogActions
import com.fentalor.stock.module.trade.order.OrderPageListener
import com.fentalor.stock.module.trade.views.OrderTypeDescBottomDialog
import com.fentalor.stock.module.trade.views.OrderTypeUtils
import com.fentalor.stock.module.trade.order.OrderHostCallback
import com.fentalor.stock.module.trade.order.OrderParams
import com.fentalor.stock.module.trade.order.TodayOrderFragment
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.TitleBar
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.math.BigDecimal
import com.google.android.material.tabs.TabLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.quote.domainmodel.model.Stock
import event.OrderRefreshEvent
import market.OnMarketChangeListener
import tradeevent.RefreshEvent

/**
 * The buy/sell screen: the stock (market, code, name), side, price and quantity of a new order;
 * the stock's last price (QuoteInfo) and the most that can be bought or sold at the price load as
 * the stock and price are set (OrderPageListener). Submitting asks for confirmation in a dialog
 * whose actions (OrderDialogActions) place the order through TradeLoader. Below: the market's
 * holdings (HoldRecordFragment, whose buy/sell fill this form) and today's orders, in a
 * TradeFragmentPagerAdapter; the pages reach it as their OrderHostCallback.
 */
class TradeOrderActivity : BaseActivity(), OrderHostCallback, OrderPageListener, OrderDialogActions {

    /**
     * Builds the Intent for this screen; every entry point goes through startOrderWithParams, and
     * start passes type 0, so the side stays at the buy default chosen in initBaseView.
     */
    companion object launcher {
        const val TYPE_BUY = 1
        const val TYPE_SELL = 2
        private const val EXTRA_MARKET = "key_market"
        private const val EXTRA_CODE = "key_code"
        private const val EXTRA_NAME = "key_name"
        private const val EXTRA_TYPE = "key_type"
        private const val EXTRA_PARAMS = "key_order_params"

        fun start(activity: Activity, stock: Stock) {
            startOrderWithParams(activity, stock, 0, null)
        }

        fun startOrder(activity: Activity, stock: Stock, type: Int) {
            startOrderWithParams(activity, stock, type, null)
        }

        /** type 1 buy, 2 sell, 0 not chosen (buy); params preset the order (type, quantity, condition). */
        fun startOrderWithParams(context: Context, stock: Stock, type: Int, params: OrderParams?) {
            val intent = Intent(context, TradeOrderActivity::class.java)
                .putExtra(EXTRA_MARKET, stock.market)
                .putExtra(EXTRA_CODE, stock.code)
                .putExtra(EXTRA_NAME, stock.name)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_PARAMS, params)
            // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
            // an Activity, such as an application or service context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var titleBar: TitleBar
    private lateinit var etMarket: EditText
    private lateinit var etCode: EditText
    private lateinit var etName: EditText
    private lateinit var etPrice: EditText
    private lateinit var etQuantity: EditText
    private lateinit var tvBuy: TextView
    private lateinit var tvSell: TextView
    private lateinit var tvQuote: TextView
    private lateinit var tvMaxQty: TextView
    private lateinit var tvOrderType: TextView
    /**
     * Only TYPE_BUY or TYPE_SELL is stored here; selectSide is the one writer and keeps the two
     * side buttons' selection in step with it.
     */
    private var side = TYPE_BUY
    /**
     * The market the pages and order types follow; it is compared against the form's lower-cased
     * market text to detect a switch.
     */
    private var market = "hk"
    private var orderParams: OrderParams? = null
    /**
     * Null until a quantity query succeeds, and again after a failed query or a stock refresh;
     * while null, calculateQuantityRange puts no upper limit on the order.
     */
    private var quantities: TradeQuantityResponse? = null
    /**
     * The order shown in the open confirmation dialog; onConfirm sends this object, not the form's
     * current values.
     */
    private var pendingRequest: EntrustOrderRequest? = null
    private var pendingDialog: YXDialog? = null
    /**
     * The live quote subscription; it is not bound to the lifecycle like the loader calls, so
     * onStockRefresh and onDestroy dispose it by hand.
     */
    private var quoteRequest: Disposable? = null
    /**
     * Page order matters: it must match the tab titles given to the adapter, holdings first and
     * today's orders second.
     */
    private val pages = mutableListOf<Fragment>()

    override fun getLayoutId() = R.layout.activity_trade_order

    override fun initBaseView() {
        titleBar = requireViewById<TitleBar>(R.id.title_bar)
        titleBar.setTitle(getString(R.string.trade_order_title))
        titleBar.leftView.setOnClickListener { finish() }
        etMarket = requireViewById<EditText>(R.id.et_market)
        etCode = requireViewById<EditText>(R.id.et_code)
        etName = requireViewById<EditText>(R.id.et_name)
        etPrice = requireViewById<EditText>(R.id.et_price)
        etQuantity = requireViewById<EditText>(R.id.et_quantity)
        tvBuy = requireViewById<TextView>(R.id.tv_buy)
        tvSell = requireViewById<TextView>(R.id.tv_sell)
        tvQuote = requireViewById<TextView>(R.id.tv_quote)
        tvMaxQty = requireViewById<TextView>(R.id.tv_max_qty)
        tvOrderType = requireViewById<TextView>(R.id.tv_order_type)
        tvOrderType.setOnClickListener { showOrderTypes() }
        tvBuy.setOnClickListener { selectSide(TYPE_BUY) }
        tvSell.setOnClickListener { selectSide(TYPE_SELL) }
        // Sets the default side before the intent is read, so a launch with type 0 leaves the
        // order on buy.
        selectSide(TYPE_BUY)
        requireViewById<TextView>(R.id.btn_submit).setOnClickListener { submit() }
        // Leaving the code field reloads the quote and quantities for whatever the form now holds.
        etCode.setOnFocusChangeListener { _, focused -> if (!focused) onStockRefresh(formStock(), false) }
        // Any edit of the code drops the old name, so a name from the quote or trade info can fill
        // the field again.
        etCode.doAfterTextChanged { etName.setText("") }
        etPrice.setOnFocusChangeListener { _, focused -> if (!focused) loadQuantities() }

        // A missing or empty market falls back to "hk", the same value as the field default.
        market = intent.getStringExtra(EXTRA_MARKET)?.takeIf { it.isNotEmpty() } ?: "hk"
        val stock = Stock.newStock(market, intent.getStringExtra(EXTRA_CODE) ?: "", intent.getStringExtra(EXTRA_NAME))
        fillOrder(stock, intent.getIntExtra(EXTRA_TYPE, 0), intent.getParcelableExtra(EXTRA_PARAMS))

        // The arguments are passed as given; only market ties this page to the form.
        pages.add(HoldRecordFragment.newInstance(0, 1, market))
        pages.add(TodayOrderFragment.newInstance(market))
        val pager = requireViewById<ViewPager>(R.id.view_pager)
        pager.adapter = TradeFragmentPagerAdapter(supportFragmentManager, pages,
            listOf(getString(R.string.trade_home_holdings), getString(R.string.today_orders)))
        requireViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
    }

    /** Fills the form with a stock and side (1 buy, 2 sell, else left as it is) without leaving the page. */
    fun fillOrder(stock: Stock, type: Int, params: OrderParams?) {
        etMarket.setText(stock.market)
        etCode.setText(stock.code)
        // Set after the code on purpose: writing etCode fires the text listener that clears
        // etName, so doing it in the other order would wipe the name.
        etName.setText(stock.name ?: "")
        if (type == TYPE_BUY || type == TYPE_SELL) {
            selectSide(type)
        }
        orderParams = params
        // Clearing the price lets onQuoteUpdated fill it with the new stock's last price, since it
        // fills the field only when it is empty.
        etPrice.setText("")
        etQuantity.setText(if (params != null && params.quantity > 0) params.quantity.toString() else "")
        // Switching the market must happen before orderType() below, because the type lookup reads
        // the market field.
        if (stock.market != null && stock.market != market) {
            onMarketChanged(stock.market)
        }
        // Writes the matched type's subCode back into the preset condition, so a condition from
        // the other market is replaced by this market's pair before it is shown and sent.
        orderType()?.subCode?.let { params?.condition?.conditionType = it }
        val condition = params?.condition?.conditionType
        setSubtitle(if (condition == null) "" else getString(R.string.trade_order_condition, condition))
        // Falls back to the preset type code, then to "LMT", when no type of this market matches.
        tvOrderType.text = orderType()?.title ?: (params?.orderType ?: "LMT")
        onStockRefresh(stock, false)
    }

    /**
     * The order's type among the market's types: its order type ("LMT" unless preset) and condition;
     * a condition of the other market stands for its pair here (33 HK, 43 US take-profit/stop-loss).
     */
    private fun orderType(): OrderTypeUtils.OrderTypeBean? {
        val code = orderParams?.orderType ?: "LMT"
        val condition = orderParams?.condition?.conditionType
        // A type matches on equal code and either an equal subCode or the same last character. For
        // example, a condition "33" matches a type whose subCode is "43". A null condition matches
        // only a type whose subCode is also null.
        return OrderTypeUtils.getDataWithStockMarket(market, OrderTypeUtils.SIDE_ANY, true, true, true)
            .firstOrNull { it.code == code && (it.subCode == condition || condition != null && it.subCode?.last() == condition.last()) }
    }

    /** Explains the market's order types, opened on this order's type. */
    private fun showOrderTypes() {
        val sheet = OrderTypeDescBottomDialog()
        sheet.loadItemsForMarket(market, true)
        sheet.selectOrderType(orderType())
        sheet.show(supportFragmentManager, "order_types")
    }

    private fun selectSide(type: Int) {
        side = type
        tvBuy.isSelected = type == TYPE_BUY
        tvSell.isSelected = type == TYPE_SELL
    }

    private fun onMarketChanged(newMarket: String) {
        market = newMarket
        // Only pages that implement OnMarketChangeListener hear of the change; refreshHost then
        // reloads the ones already attached.
        pages.filterIsInstance<OnMarketChangeListener>().forEach { it.onMarketChanged(newMarket) }
        refreshHost()
    }

    /**
     * Normalises the form: the market is trimmed and lower-cased, and an empty name becomes null
     * so later fallbacks to the code apply.
     */
    private fun formStock(): Stock = Stock.newStock(etMarket.text.toString().trim().lowercase(),
        etCode.text.toString().trim(), etName.text.toString().trim().ifEmpty { null })

    private fun submit() {
        val stock = formStock()
        val price = etPrice.text.toString().toDoubleOrNull()
        val quantity = etQuantity.text.toString().toDoubleOrNull()
        // Both numbers are parsed as Double, so text that is not a number, zero or a negative
        // value shows the incomplete-order toast. Fractional quantities pass this check.
        if (stock.market.isEmpty() || stock.code.isEmpty() || price == null || price <= 0 || quantity == null || quantity <= 0) {
            Tip.showToastText(getString(R.string.trade_order_incomplete))
            return
        }
        // Moves the pages to the typed market before the order goes on, as fillOrder does.
        if (stock.market != market) {
            onMarketChanged(stock.market)
        }
        // The price is rounded to thousandths here. For example, 12.3456 becomes round(12345.6) =
        // 12346, which submitOrder turns back into 12.346.
        submitOrder(stock, if (side == TYPE_SELL) "S" else "B", Math.round(price * PRICE_SCALE), quantity,
            orderParams?.condition != null)
    }

    // ---- OrderDialogActions: the confirmation dialog and what it places ----

    override fun onStockSelected(stock: Stock) {
        fillOrder(stock, 0, null)
    }

    override fun onStockRefresh(stock: Stock, showLoading: Boolean) {
        quoteRequest?.dispose()
        clearQuantities()
        loadQuantities()
        if (stock.code.isNullOrEmpty() || stock.market.isNullOrEmpty()) {
            return
        }
        if (showLoading) onLoadStart()
        val permission = SingleManager.getUserInfo().getQuotePermission(stock.market)
        quoteRequest = QuoteModelHelper.getQuoteManager()
            .requestStream(QuoteManager.buildRealtimeStream(stock, 1, permission))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                onLoadFinish()
                val info = answer.singleInfo
                onQuoteSelected(info, info != null)
                if (info != null) onQuoteConfirmed(stock.code, stock.market, stock, info)
            }, {
                onLoadFinish()
                onQuoteSelected(null, false)
            })
    }

    override fun onQuoteConfirmed(stockCode: String, mktType: String, targetStock: Stock, quoteInfo: QuoteInfo) {
        if (etName.text.isEmpty() && quoteInfo.stock?.name != null) {
            etName.setText(quoteInfo.stock.name)
        }
        onQuoteUpdated(quoteInfo)
    }

    /** Asks to confirm the order; orderPrice is the price in thousandths. */
    override fun submitOrder(stock: Stock, action: String, price: Long, quantity: Double, isConditionOrder: Boolean) {
        val request = EntrustOrderRequest()
        request.market = stock.market
        request.symbol = stock.code
        request.symbolName = stock.name ?: stock.code
        request.entrustSide = action
        request.entrustType = orderParams?.orderType ?: "LMT"
        // Undoes the scaling from submit, so entrustPrice carries at most three decimals.
        request.entrustPrice = price / PRICE_SCALE
        request.entrustQty = quantity
        if (isConditionOrder) request.conditionType = orderParams?.condition?.conditionType
        // The limit check uses the rounded price. With cash 10000 and price 3.3 the most is 3030,
        // so a quantity of 3100 shows the too-many toast with "3030" and no dialog opens.
        val range = calculateQuantityRange(request.entrustPrice, 0, action, stock)
        if (quantities != null && quantity > range[1]) {
            Tip.showToastText(getString(R.string.trade_order_too_many, plain(range[1])))
            return
        }
        pendingRequest = request
        val text = getString(if (action == "S") R.string.order_side_sell else R.string.order_side_buy) + " " +
            getStockCode(stock) + "  " + plain(quantity) + " @ " + plain(request.entrustPrice) +
            if (isConditionOrder) "\n" + getString(R.string.trade_order_condition, orderParams?.condition?.conditionType) else ""
        // The dialog only stages the order; nothing is sent until its confirm action calls
        // onConfirm.
        pendingDialog = Tip.showConfirmDialog(this, text) { onConfirm() }
        pendingDialog?.setOnDismissListener { onDialogDismiss() }
    }

    override fun onConfirm() {
        val request = pendingRequest ?: return
        // Re-scales the stored price, which is already on the thousandths grid, so rounding it
        // again leaves it unchanged.
        submitEntrust(request.market, Math.round(request.entrustPrice * PRICE_SCALE), request, pendingDialog)
    }

    override fun submitEntrust(mktType: String, orderPrice: Long, request: EntrustOrderRequest, dialog: YXDialog?) {
        onSubmitStart()
        // bindToLifecycle ends the call if the screen goes away, and WithLoading shows loading
        // while the request runs.
        TradeLoader.get().entrustOrder(request)
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe({ response ->
                if (response.isSuccess) {
                    // The dialog closes only on success; on a failed answer it stays open and
                    // shows the server's message, so the user can retry or cancel.
                    dialog?.dismiss()
                    Tip.showToastText(getString(R.string.trade_order_placed))
                    // Only the quantity is cleared; the stock, side and price stay for a follow-up
                    // order, and the quantities reload because cash or holdings changed.
                    etQuantity.setText("")
                    onOrderModified()
                    loadQuantities()
                } else {
                    Tip.showToastText(formatOrderMessage(response.code, response.msg))
                }
            }, { Tip.showToastText(it.message) })
    }

    override fun submitModify(orderId: Long, stock: Stock, request: ModifyOrderRequest, dialog: YXDialog?) {
        request.orderId = orderId
        // Only orderId is filled in here; the caller supplies the new price and quantity in the
        // request.
        TradeLoader.get().modifyOrder(request)
            .compose(bindToLifecycle())
            .subscribe({ response ->
                if (response.isSuccess) {
                    dialog?.dismiss()
                    onOrderModified()
                } else {
                    Tip.showToastText(formatOrderMessage(response.code, response.msg))
                }
            }, { Tip.showToastText(it.message) })
    }

    /** A condition order is modified as its order part: the new price and quantity. */
    override fun submitConditionModify(orderId: Long, stock: Stock, request: ModifyConditionOrderRequest, dialog: YXDialog?) {
        // Only entrustPrice and entrustQty are copied; the request's triggerPrice and
        // conditionType do not reach modifyOrder.
        val modify = ModifyOrderRequest()
        modify.entrustPrice = request.entrustPrice
        modify.entrustQty = request.entrustQty
        submitModify(orderId, stock, modify, dialog)
    }

    /** [least, most] of the side at the price, from the last trade quantities (unbounded until they load). */
    override fun calculateQuantityRange(price: Double, mode: Int, action: String, stock: Stock): DoubleArray {
        val q = quantities ?: return doubleArrayOf(0.0, Double.MAX_VALUE)
        // A sell is capped by the server's maxSellQty. A buy at a positive price is capped by cash
        // divided by price, rounded down. The 1e-9 keeps floating error from losing a whole share:
        // 0.3 / 0.1 gives 2.9999999999999996, which floors to 2 without the term and to 3 with it.
        // At a non-positive price, maxBuyQty is used instead.
        val most = if (action == "S") q.maxSellQty else if (price > 0) Math.floor(q.cash / price + 1e-9) else q.maxBuyQty
        return doubleArrayOf(0.0, most)
    }

    override fun formatOrderMessage(code: Int, msg: String?): String =
        if (msg.isNullOrEmpty()) getString(R.string.trade_order_failed, code) else msg

    /**
     * For example, code "AAPL" with market "us" gives "AAPL.US".
     */
    override fun getStockCode(stock: Stock): String = stock.code + "." + stock.market.uppercase()

    override fun onDialogDismiss() {
        pendingDialog = null
    }

    // ---- OrderPageListener: what loads for the form ----

    private fun loadQuantities() {
        val stock = formStock()
        // Needs a parsed positive price and a code; otherwise nothing is queried and the current
        // quantities stay as they are.
        val price = etPrice.text.toString().toDoubleOrNull() ?: return
        if (stock.code.isEmpty() || price <= 0) return
        TradeLoader.get().queryTradeQuantity(stock.market, stock.code, price)
            .compose(bindToLifecycle())
            .subscribe({ response ->
                if (response.isSuccess) {
                    onTradeQuantityLoaded(response.data)
                } else {
                    // A failed query clears the cap, so submitOrder no longer limits the quantity
                    // until a later query succeeds.
                    clearQuantities()
                    Tip.showToastText(formatOrderMessage(response.code, response.msg))
                }
            }, {
                clearQuantities()
                Tip.showToastText(it.message)
            })
    }

    private fun clearQuantities() {
        quantities = null
        tvMaxQty.text = ""
    }

    override fun onLoadStart() {}

    override fun onLoadFinish() {}

    override fun onOrdersLoaded(orders: MutableList<Any?>?) {
        // A null list counts as zero orders.
        onCountChanged(orders?.size ?: 0)
    }

    override fun onCountChanged(count: Int) {}

    override fun onRefresh() {
        refreshHost()
    }

    override fun onQuoteUpdated(quoteInfo: QuoteInfo?) {
        val data = quoteInfo?.quote_data ?: return
        tvQuote.text = getString(R.string.trade_order_last_price, plain(data.now))
        // The last price fills the field only when it is positive and the user has typed no price;
        // that also starts the quantity query at that price.
        if (etPrice.text.isEmpty() && data.now > 0) {
            etPrice.setText(plain(data.now))
            loadQuantities()
        }
    }

    override fun onSubmitStart() {}

    override fun onTradeInfoLoaded(tradeInfo: StockTradeInfo?) {
        // A name that is already in the field, typed or from the quote, is kept.
        if (tradeInfo?.symbolName != null && etName.text.isEmpty()) etName.setText(tradeInfo.symbolName)
    }

    override fun onModifyRangeLoaded(modifyRangeResponse: ModifyRangeResponse?) {}

    override fun onLatestQuoteLoaded(quoteInfo: QuoteInfo?) {
        onQuoteUpdated(quoteInfo)
    }

    override fun onTradeQuantityLoaded(tradeQuantityResponse: TradeQuantityResponse?) {
        // A null response returns before assigning, so the previous quantities and label stay.
        quantities = tradeQuantityResponse ?: return
        tvMaxQty.text = getString(R.string.trade_order_max_qty, plain(tradeQuantityResponse.maxBuyQty),
            plain(tradeQuantityResponse.maxSellQty))
    }

    override fun onQuoteSelected(quoteInfo: QuoteInfo?, success: Boolean) {
        // On success the quote text is left as it is; onQuoteUpdated writes it when the quote is
        // confirmed.
        if (!success) tvQuote.text = ""
    }

    override fun onRetry() {
        // Reloads from the form's current text, not from the stock the screen was opened with, and
        // passes true to ask for loading.
        onStockRefresh(formStock(), true)
    }

    // ---- OrderHostCallback ----

    override fun setHostTitle(title: CharSequence?) {
        titleBar.setTitle(title)
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        // Looks the view up on each call, because the subtitle view is not kept in a field.
        requireViewById<TextView>(R.id.tv_subtitle).text = subtitle
    }

    override fun refreshHost() {
        // Pages not yet added to the fragment manager are skipped, so pager pages that are not
        // attached do not refresh.
        pages.filter { it.isAdded }.filterIsInstance<market.OnMarketChangeListener>().forEach { it.refreshData() }
    }

    override fun getCurrentMarket(): String = market

    /** Orders changed: every order list of the app loads again. */
    override fun onOrderModified() {
        // Two different event types are posted, so listeners of either kind reload their order
        // lists.
        SingleManager.getRxBus().post(RefreshEvent())
        SingleManager.getRxBus().post(OrderRefreshEvent())
        refreshHost()
    }

    override fun onDestroy() {
        // Ends the live quote stream, which would otherwise keep delivering updates to this screen
        // after it is gone.
        quoteRequest?.dispose()
        super.onDestroy()
    }

    /**
     * BigDecimal.valueOf goes through Double.toString, and stripping zeros plus plain notation
     * turns 12.50 into "12.5" and 1.0E7 into "10000000".
     */
    private fun plain(value: Double): String = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
}

/**
 * Prices are scaled to thousandths, both on the way into submitOrder and on the way out to the
 * request.
 */
private const val PRICE_SCALE = 1000.0
