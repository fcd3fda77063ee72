package com.fentalor.stock.module.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.fentalor.stock.R
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest
import com.fentalor.stock.module.trade.order.OrderHostCallback
import com.fentalor.stock.module.trade.order.OrderParams
import com.fentalor.stock.module.trade.order.TodayOrderFragment
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.TitleBar
import com.google.android.material.tabs.TabLayout
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SingleManager
import com.yx.basic.common.rx.WithLoading
import com.yx.quote.domainmodel.model.Stock
import event.OrderRefreshEvent
import market.OnMarketChangeListener
import tradeevent.RefreshEvent

/**
 * The buy/sell screen: the stock (market, code, name), side, price and quantity of a new order,
 * placed through TradeLoader; below it the market's pages (today's orders) in a
 * TradeFragmentPagerAdapter. The pages reach it as their OrderHostCallback.
 */
class TradeOrderActivity : BaseActivity(), OrderHostCallback {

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

        /** type 1 buy, 2 sell, 0 not chosen (buy); params preset the order (type, condition). */
        fun startOrderWithParams(context: Context, stock: Stock, type: Int, params: OrderParams?) {
            val intent = Intent(context, TradeOrderActivity::class.java)
                .putExtra(EXTRA_MARKET, stock.market)
                .putExtra(EXTRA_CODE, stock.code)
                .putExtra(EXTRA_NAME, stock.name)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_PARAMS, params)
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
    private var side = TYPE_BUY
    private var market = "hk"
    private var orderParams: OrderParams? = null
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
        tvBuy.setOnClickListener { selectSide(TYPE_BUY) }
        tvSell.setOnClickListener { selectSide(TYPE_SELL) }
        selectSide(TYPE_BUY)
        requireViewById<TextView>(R.id.btn_submit).setOnClickListener { submit() }

        market = intent.getStringExtra(EXTRA_MARKET)?.takeIf { it.isNotEmpty() } ?: "hk"
        val stock = Stock.newStock(market, intent.getStringExtra(EXTRA_CODE) ?: "", intent.getStringExtra(EXTRA_NAME))
        fillOrder(stock, intent.getIntExtra(EXTRA_TYPE, 0), intent.getParcelableExtra(EXTRA_PARAMS))

        pages.add(TodayOrderFragment.newInstance(market))
        val pager = requireViewById<ViewPager>(R.id.view_pager)
        pager.adapter = TradeFragmentPagerAdapter(supportFragmentManager, pages, listOf(getString(R.string.today_orders)))
        requireViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(pager)
    }

    /** Fills the form with a stock and side (1 buy, 2 sell, else left as it is) without leaving the page. */
    fun fillOrder(stock: Stock, type: Int, params: OrderParams?) {
        etMarket.setText(stock.market)
        etCode.setText(stock.code)
        etName.setText(stock.name ?: "")
        if (type == TYPE_BUY || type == TYPE_SELL) {
            selectSide(type)
        }
        orderParams = params
        etPrice.setText("")
        etQuantity.setText("")
        if (stock.market != null && stock.market != market) {
            onMarketChanged(stock.market)
        }
    }

    private fun selectSide(type: Int) {
        side = type
        tvBuy.isSelected = type == TYPE_BUY
        tvSell.isSelected = type == TYPE_SELL
    }

    private fun onMarketChanged(newMarket: String) {
        market = newMarket
        pages.filterIsInstance<OnMarketChangeListener>().forEach { it.onMarketChanged(newMarket) }
        refreshHost()
    }

    private fun submit() {
        val newMarket = etMarket.text.toString().trim().lowercase()
        val code = etCode.text.toString().trim()
        val price = etPrice.text.toString().toDoubleOrNull()
        val quantity = etQuantity.text.toString().toDoubleOrNull()
        if (newMarket.isEmpty() || code.isEmpty() || price == null || price <= 0 || quantity == null || quantity <= 0) {
            Tip.showToastText(getString(R.string.trade_order_incomplete))
            return
        }
        if (newMarket != market) {
            onMarketChanged(newMarket)
        }
        val request = EntrustOrderRequest()
        request.market = newMarket
        request.symbol = code
        request.symbolName = etName.text.toString().trim().ifEmpty { code }
        request.entrustSide = if (side == TYPE_SELL) "S" else "B"
        request.entrustType = "LMT"
        request.entrustPrice = price
        request.entrustQty = quantity
        TradeLoader.get().entrustOrder(request)
            .compose(bindToLifecycle())
            .compose(WithLoading(this))
            .subscribe({ response ->
                if (response.isSuccess) {
                    Tip.showToastText(getString(R.string.trade_order_placed))
                    etQuantity.setText("")
                    onOrderModified()
                } else {
                    Tip.showToastText(response.msg)
                }
            }, { Tip.showToastText(it.message) })
    }

    override fun setHostTitle(title: CharSequence?) {
        titleBar.setTitle(title)
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        requireViewById<TextView>(R.id.tv_subtitle).text = subtitle
    }

    override fun refreshHost() {
        pages.filter { it.isAdded }.filterIsInstance<market.OnMarketChangeListener>().forEach { it.refreshData() }
    }

    override fun getCurrentMarket(): String = market

    /** Orders changed: every order list of the app loads again. */
    override fun onOrderModified() {
        SingleManager.getRxBus().post(RefreshEvent())
        SingleManager.getRxBus().post(OrderRefreshEvent())
        refreshHost()
    }
}
