package com.fentalor.stock.module.user.login

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import com.fentalor.stock.R
import com.fentalor.stock.views.TitleBar
import com.yx.basic.base.BaseActivity

/**
 * The double-verify host: shows the token-code or the token-password fragment for the login's
 * ListPageState (keyword = otpType), and passes a token handed in (extra "key_token") on to it.
 * It ends with RESULT_OK once logged in; the login screen behind it closes with it.
 */
class DoubleVerifyActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_double_verify

    override fun initBaseView() {
        findViewById<TitleBar>(R.id.title_bar)?.setTitle(getString(R.string.double_verify))
        val state = ListPageState(intent.getIntExtra("key_mode", 0)).apply {
            keyword = intent.getStringExtra("key_otpType")
            summary = intent.getStringExtra("key_clientId") ?: ""
            hint = intent.getStringExtra("key_area_code") ?: ""
            subtitle = intent.getStringExtra("key_phone") ?: ""
            footer = intent.getStringExtra("key_entry_password") ?: ""
            extra = intent.getStringExtra("key_userType") ?: ""
        }
        val fragment = if (state.keyword == OTP_TOKEN_PWD) DoubleVerifyTokenPwdFragment.newInstance(state)
        else DoubleVerifyTokenFragment.newInstance(state)
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        // on a later turn, once the fragment collects the view model's tokens (they keep none for a late collector)
        intent.getStringExtra("key_token")?.let {
            window.decorView.post { ViewModelProvider(this)[DoubleVerifyVM::class.java].submitToken(it) }
        }
    }

    companion object {
        const val OTP_TOKEN = "token"
        const val OTP_TOKEN_PWD = "tokenPwd"

        /** Starts it for the login; the login screen gets its result. */
        @JvmStatic
        fun start(activity: BaseActivity, state: ListPageState) {
            val intent = Intent(activity, DoubleVerifyActivity::class.java)
                .putExtra("key_mode", state.loginType)
                .putExtra("key_otpType", state.keyword)
                .putExtra("key_clientId", state.summary)
                .putExtra("key_area_code", state.hint)
                .putExtra("key_phone", state.subtitle)
                .putExtra("key_entry_password", state.footer)
                .putExtra("key_userType", state.extra)
            activity.startActivityForResult(intent) { host, _, resultCode, _ ->
                if (resultCode == Activity.RESULT_OK) {
                    host.setResult(Activity.RESULT_OK)
                    host.finish()
                }
            }
        }
    }
}
