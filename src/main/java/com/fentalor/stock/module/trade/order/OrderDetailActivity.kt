/*
 * Loads trade order records from the server for two screens. readOrders requests one page, appends
 * its records to a shared list and calls itself for the next page until the last page is read,
 * then passes the whole list to done. OrderDetailActivity scans that list for one order id and
 * shows that order's row fields as text. OrderDetailSimpleActivity turns every record of one stock
 * into a clickable row that opens OrderDetailActivity.
 */
package com.fentalor.stock.module.trade.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fentalor.stock.R
import com.fentalor.stock.base.DetailScreenActivity
import com.fentalor.stock.module.trade.api.TradeLoader
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter
import com.yx.quote.domainmodel.model.Stock

/**
 * Reads the market's order records of all dates (of one stock when code is not empty) page by
 * page, then hands them on; a refusal shows the server's message.
 */
private fun DetailScreenActivity.readOrders(market: String?, code: String, page: Int, read: MutableList<TradeOrderResponse.ListBean>,
                                             done: (List<TradeOrderResponse.ListBean>) -> Unit) {
    // A null market is sent as an empty string, and the market is upper-cased, e.g. "hk" becomes
    // "HK".
    TradeLoader.get().queryAllOrderRecord(TradeOrderRequest(null, null, "6", market.orEmpty().uppercase(), null, page, 30, code))
        .compose(bindToLifecycle())
        .subscribe({ response ->
            val data = response.data
            // A refusal or a missing body on any page stops the chain, as does an error. done is
            // then never called, and the records already read are dropped.
            if (!response.isSuccess || data == null) {
                show(response.msg, null)
                return@subscribe
            }
            read.addAll(data.list)
            // Example: pages = 3 gives requests for pages 1, 2 and 3, then one call to done with
            // all their records. bindToLifecycle ties each request to this screen's lifecycle.
            if (data.pageNum < data.pages) readOrders(market, code, page + 1, read, done) else done(read)
        }, { show(it.message, null) })
}

/** One order (extras: market, order id): the fields its row shows. */
class OrderDetailActivity : DetailScreenActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context, market: String?, orderId: Long) {
            val intent = Intent(context, OrderDetailActivity::class.java)
                .putExtra("key_market", market).putExtra("key_order_id", orderId)
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var market: String? = null
    /**
     * Stays 0 when the extra is absent, so only an order whose id is 0 could then match.
     */
    private var orderId = 0L

    override fun getBundleData() {
        market = intent.getStringExtra("key_market")
        orderId = intent.getLongExtra("key_order_id", 0)
    }

    override fun load() {
        // Relies on getBundleData having set market and orderId. It reads every order of the
        // market and takes the first with that id, and only the first row built from it is shown.
        // With no match, the generic title and the missing-order text are shown.
        readOrders(market, "", 1, mutableListOf()) { orders ->
            val order = orders.firstOrNull { it.orderId == orderId }
            val row = order?.buildOrderItem(this)?.get(0)
            title = row?.name ?: getString(R.string.order_detail_title)
            show(if (row == null) getString(R.string.order_detail_missing) else getString(R.string.order_detail_values,
                row.code, row.side, row.price, row.quantity, row.status, row.date, row.time), null)
        }
    }
}

/** The orders of one holding (extras: market, code, name), in the rows of the order lists; a row opens the order. */
class OrderDetailSimpleActivity : DetailScreenActivity() {
    companion object launcher {
        fun start(context: Context, stock: Stock, name: String?) {
            val intent = Intent(context, OrderDetailSimpleActivity::class.java)
                .putExtra("key_market", stock.market).putExtra("key_code", stock.code).putExtra("key_name", name)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var market: String? = null
    private var code = ""

    override fun getBundleData() {
        market = intent.getStringExtra("key_market")
        // An absent code becomes empty, so the list then covers the whole market.
        code = intent.getStringExtra("key_code").orEmpty()
        title = intent.getStringExtra("key_name")
    }

    override fun load() {
        readOrders(market, code, 1, mutableListOf()) { orders ->
            val rows = orders.map { order ->
                order.buildOrderItem(this)[0].apply {
                    // Each row opens the detail with the order's own market, not this screen's.
                    setOnItemClick { OrderDetailActivity.start(this@OrderDetailSimpleActivity, order.market, order.orderId) }
                }
            }
            // An empty result shows the none text with an empty adapter. Otherwise the message is
            // blank and the rows carry the content.
            show(if (rows.isEmpty()) getString(R.string.order_detail_none) else "", OrderListAdapter().apply { setItems(rows) })
        }
    }
}
