package com.fentalor.stock.module.user.login

import android.app.Activity
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.UserUtil
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ApiObserver

/**
 * Login by password, and the login answer: the user is logged in (UserUtil's flow) and the screen
 * closes with RESULT_OK, or, when the account asks for a second factor (300210), the double-verify
 * screen takes the login over.
 */
object LoginHelper {

    const val CODE_NEED_2FA = 300210

    /**
     * Logs in with the phone and the encrypted login password. ticket and randStr are the captcha
     * check's, when one was passed (not used by this login). loginType goes on to the second factor.
     */
    @JvmStatic
    fun loginWithPassword(
        activity: BaseActivity, areaCode: String, phone: String, encryptedPwd: String, isOrg: Boolean,
        ticket: String?, randStr: String?, loginType: Int, onError: (Int?, String?) -> Unit
    ) {
        UserLoader().login(areaCode, PasswordEncryptor.encrypt(phone), encryptedPwd, isOrg)
            .compose(activity.bindToLifecycle())
            .compose(WithLoading(activity))
            .subscribe(object : ApiObserver<BaseResponse<LoginResponse>>() {
                override fun onNext(response: BaseResponse<LoginResponse>) {
                    if (response.isSuccess) {
                        onLoggedIn(activity, response)
                    } else if (response.code == CODE_NEED_2FA) {
                        val state = ListPageState(loginType).apply {
                            keyword = response.data?.otpType ?: DoubleVerifyActivity.OTP_TOKEN
                            hint = areaCode
                            subtitle = phone
                            footer = encryptedPwd
                            extra = if (isOrg) "1" else "0"
                        }
                        DoubleVerifyActivity.start(activity, state)
                    } else {
                        onError(response.code, response.msg)
                    }
                }
            })
    }

    /** Logs the answer's user in; the activity then finishes with RESULT_OK. */
    @JvmStatic
    fun onLoggedIn(activity: BaseActivity, response: BaseResponse<*>) {
        UserUtil.handleLoginResponseWithFlow(activity, true, true, response) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
            Unit
        }
    }
}
