/*
 * Resends a login with its second factor. parseParams rebuilds the ListPageState from the
 * fragments' argument bundle, and each of the two verify entry points turns that state into a
 * login field map. send posts the map through UserLoader.loginWith2FA together with the OTP type
 * and the user's input, tied to the activity's lifecycle and a loading indicator. On success the
 * response goes to LoginHelper.onLoggedIn; on failure the server message is shown as a toast.
 */
package com.fentalor.stock.module.user.login

import android.os.Bundle
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.LoginResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import observer.ApiObserver

/**
 * The second factor of a login: the login is sent again with the token code or token password.
 * Login type 3 is checked by client (summary); the others by phone (hint, subtitle).
 */
object DoubleVerifyHelper {

    /** The ListPageState the double-verify fragments were given (their argument keys). */
    fun parseParams(bundle: Bundle?): ListPageState {
        // A null bundle is read as an empty one, so the mode becomes 0, keyword stays null and
        // every other field becomes "".
        val b = bundle ?: Bundle()
        return ListPageState(b.getInt("key_mode")).apply {
            keyword = b.getString("key_otpType")
            summary = b.getString("key_clientId") ?: ""
            hint = b.getString("key_area_code") ?: ""
            subtitle = b.getString("key_phone") ?: ""
            label = b.getString("key_account") ?: ""
            footer = b.getString("key_entry_password") ?: ""
            extra = b.getString("key_userType") ?: ""
        }
    }

    fun verifyWithType3(activity: BaseActivity, params: ListPageState, input: String) {
        // Here the login is sent with the client ID and the stored password. footer already holds
        // the encrypted login password that LoginHelper put there.
        send(activity, mapOf("clientId" to params.summary, "password" to params.footer), params, input)
    }

    fun verifyDefault(activity: BaseActivity, params: ListPageState, input: String) {
        send(activity, mapOf(
            "areaCode" to params.hint,
            "phoneNumber" to PasswordEncryptor.encrypt(params.subtitle),
            "password" to params.footer,
            "userType" to (params.extra.toIntOrNull() ?: 0)
        ), params, input)
    }

    private fun send(activity: BaseActivity, login: Map<String, Any>, params: ListPageState, input: String) {
        // A state with no OTP type falls back to OTP_TOKEN ("token").
        UserLoader().loginWith2FA(login, params.keyword ?: DoubleVerifyActivity.OTP_TOKEN, input)
            .compose(activity.bindToLifecycle())
            .compose(WithLoading(activity))
            .subscribe(object : ApiObserver<BaseResponse<LoginResponse>>() {
                override fun onNext(response: BaseResponse<LoginResponse>) {
                    if (response.isSuccess) {
                        // onLoggedIn runs UserUtil's login flow and then finishes this activity
                        // with RESULT_OK.
                        LoginHelper.onLoggedIn(activity, response)
                    } else {
                        Tip.showToastQuiet(response.msg)
                    }
                }
            })
    }
}
