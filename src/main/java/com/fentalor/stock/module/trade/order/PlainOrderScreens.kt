package com.fentalor.stock.module.trade.order

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.fentalor.stock.base.PlainScreenActivity
import com.yx.quote.domainmodel.model.Stock

/** One order's detail (plain: its name, the market and the order id). */
class OrderDetailActivity : PlainScreenActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context, market: String?, orderId: Long) {
            val intent = Intent(context, OrderDetailActivity::class.java)
                .putExtra("key_market", market).putExtra("key_order_id", orderId)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

/** The orders of one holding (plain: its name and the stock). */
class OrderDetailSimpleActivity : PlainScreenActivity() {
    companion object launcher {
        fun start(context: Context, stock: Stock, name: String?) {
            val intent = Intent(context, OrderDetailSimpleActivity::class.java)
                .putExtra("key_market", stock.market).putExtra("key_code", stock.code).putExtra("key_name", name)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
