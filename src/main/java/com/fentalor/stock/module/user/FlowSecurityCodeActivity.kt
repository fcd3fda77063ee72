/*
 * start opens the token's security-code screen with a plain intent that carries no extras.
 */
package com.fentalor.stock.module.user

import android.app.Activity
import android.content.Intent
import com.fentalor.stock.base.PlainScreenActivity

/**
 * The security code of the embedded token.
 */
class FlowSecurityCodeActivity : PlainScreenActivity() {
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, FlowSecurityCodeActivity::class.java))
        }
    }
}
