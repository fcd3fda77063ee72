/*
 * Hosts the fund password login screen. In "user" auth mode it retitles the bar for user-ID login,
 * and the bar's left view closes the screen with RESULT_CANCELED.
 */
package com.fentalor.stock.module.user.fund

import android.view.View
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ActivityFundPwdLoginBinding
import com.fentalor.stock.utils.ResourceUtils
import com.yx.basic.base.BaseBindActivity
import com.yx.basic.common.SingleManager

class FundPwdLoginActivity : BaseBindActivity<ActivityFundPwdLoginBinding>() {
    override fun initBaseView() {
        super.initBaseView()
        if (SingleManager.getUserInfo().authMode == "user") {
            mViewBinding!!.titleBar.setTitle(ResourceUtils.getString(R.string.user_id_login))
        }
        // Tapping the back view reports a cancelled result to the caller rather than relying on
        // default back handling.
        mViewBinding!!.titleBar.leftView.setOnClickListener { v: View? ->
            setResult(RESULT_CANCELED)
            finish()
        }
    }
}
