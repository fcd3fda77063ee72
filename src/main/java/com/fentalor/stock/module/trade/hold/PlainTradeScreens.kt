package com.fentalor.stock.module.trade.hold

import android.app.Activity
import android.content.Intent
import com.fentalor.stock.base.PlainScreenActivity

/** Statements (plain: its name). */
class EndOrderActivity : PlainScreenActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, EndOrderActivity::class.java))
        }
    }
}

/** The newer "all functions" screen (plain: its name, the market and where it was opened from). */
class More2Activity : PlainScreenActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity, market: String, fromMultiAssetPage: Boolean) {
            activity.startActivity(Intent(activity, More2Activity::class.java)
                .putExtra("key_market", market).putExtra("FROM_MULTI_ASSET_PAGE", fromMultiAssetPage))
        }
    }
}
