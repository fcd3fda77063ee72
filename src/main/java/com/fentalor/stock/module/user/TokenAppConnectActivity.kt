/*
 * A plain screen whose companion start launches it from the calling activity with an explicit
 * intent that carries no extras.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import com.fentalor.stock.base.PlainScreenActivity

/**
 * Connects the token app to the account.
 */
class TokenAppConnectActivity : PlainScreenActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, TokenAppConnectActivity::class.java))
        }
    }
}
