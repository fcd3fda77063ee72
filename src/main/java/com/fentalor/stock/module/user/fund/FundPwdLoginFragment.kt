/*
 * Provides the fund password login form, which enables its login button only when both account and
 * password are non-empty. On tap, the password is encrypted and then either bound to a user ID
 * ("user" mode) or sent as a trade login ("client" mode). Both success paths show a toast and call
 * fetchUserInfo. That method stores the aggregated user info, posts a UserChangeEvent on the rx
 * bus, and finishes the host only when it is FundPwdLoginActivity. Any server failure goes to
 * showErrorTip, whose dialog leads to the shared service dialog, and a forgot-password link asks
 * for confirmation before requesting an email reset.
 */
package com.fentalor.stock.module.user.fund

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.fentalor.stock.R
import com.fentalor.stock.common.secure.SecureManager
import com.fentalor.stock.databinding.FragmentFundPwdLoginBinding
import com.fentalor.stock.enter.MainActivity
import com.fentalor.stock.utils.CenterConfigHolder
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.dialog.YXDialog
import com.yx.basic.base.BaseBindFragment
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserManager
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.UserInfoResponse
import com.yx.basic.model.http.engine.base.BaseResponse
import io.reactivex.rxjava3.functions.Consumer

class FundPwdLoginFragment : BaseBindFragment<FragmentFundPwdLoginBinding>() {
    /**
     * One loader instance, created on first use, serves every request in this fragment.
     */
    private val userLoader: UserLoader by lazy { UserLoader() }

    /**
     * Built from the host activity on first use, then reused by the service tip view, the service
     * link and every error tip.
     */
    private val tipDialog: YXDialog by lazy {
        Tip.showFundServiceDialog(activity)
    }

    /**
     * The error dialog's action callback opens the shared service dialog rather than retrying the
     * login.
     */
    private fun showErrorTip(errorMsg: String) {
        Tip.showFundPwdLoginTipDialog(activity, errorMsg) {
            tipDialog.show()
        }
    }

    /**
     * The caller passes the password already encrypted. On success the profile is refreshed; on
     * failure the server's message is shown.
     */
    private fun bindUserId2(loginId: String, loginPwd: String) {
        userLoader.bindUserId(loginId, loginPwd)
            .compose(WithLoading(mActivity))
            .compose(bindToLifecycle())
            .subscribe { baseResponse: BaseResponse<Any?> ->
                if (baseResponse.isSuccess) {
                    Tip.showToastById2(R.string.login_success)
                    fetchUserInfo()
                } else {
                    showErrorTip(baseResponse.msg)
                }
            }
    }

    /**
     * The encrypted password is handed to the observer so that it is stored only after the server
     * accepts the login.
     */
    private fun loginTrade(encryptPwd: String) {
        userLoader.tradeLogin(encryptPwd)
            .compose(WithLoading(activity))
            .compose(bindToLifecycle())
            .subscribe(TradeLoginObserver(encryptPwd, this))
    }

    /**
     * Named consumer that keeps the encrypted password and fragment reference, and casts the
     * untyped response to BaseResponse.
     */
    private class TradeLoginObserver(
        private val encryptPwd: String,
        private val fragment: FundPwdLoginFragment
    ) : Consumer<Any> {
        override fun accept(baseResponse: Any) {
            handleLoginResponse(baseResponse as BaseResponse<Any?>)
        }

        private fun handleLoginResponse(baseResponse: BaseResponse<Any?>) {
            // Order on success is to persist the password, mark trade login, set the in-memory
            // flag, and then refresh user info, so the refreshed state sees the login.
            if (baseResponse.isSuccess) {
                SecureManager.saveTradePassword(encryptPwd)
                SecureManager.markTradeLogin()
                SingleManager.getUserInfo().isTradeLogin = true
                Tip.showToastById2(R.string.login_success)
                fragment.fetchUserInfo()
            } else {
                fragment.showErrorTip(baseResponse.msg)
            }
        }
    }

    /**
     * Confirming triggers the email reset request; the cancel action is an empty lambda, so
     * cancelling only closes the dialog.
     */
    private fun showResetPasswordDialog() {
        val dialog = Tip.showConfirmCancelDialogNoTitle(
            requireActivity(), getString(R.string.reset_fund_password_title),
            getString(R.string.reset_fund_password_message),
            {
                // Errors are shown to the user as a toast with the error's message.
                userLoader.resetFundPasswordByEmail()
                    .compose(bindToLifecycle())
                    .subscribe(
                        ResetPasswordObserver(this),
                        { throwable: Throwable ->
                            Tip.showToastText(throwable.localizedMessage ?: throwable.toString())
                        })
            },
            {}
        )
        // Depends on the dialog layout containing tv_title.
        val title = dialog.findViewById<TextView>(R.id.tv_title)
        title.gravity = Gravity.CENTER_HORIZONTAL
    }

    private class ResetPasswordObserver(
        private val fragment: FundPwdLoginFragment
    ) : Consumer<Any> {
        override fun accept(baseResponse: Any) {
            handleResetResponse(baseResponse as BaseResponse<Any?>)
        }

        /**
         * A successful reply shows a fixed "email sent" text; otherwise the server's message is
         * shown.
         */
        private fun handleResetResponse(baseResponse: BaseResponse<Any?>) {
            if (baseResponse.isSuccess) {
                Tip.showToastText(fragment.getString(R.string.email_sent_tip))
            } else {
                Tip.showToastText(baseResponse.msg)
            }
        }
    }

    /**
     * For example, account "123" with an empty password leaves the button disabled; it is
     * re-evaluated after every edit in either field.
     */
    private fun updateLoginButton() {
        val accountNo: String = mViewBinding!!.accountInput!!.getInputString()
        val pwd: String = mViewBinding!!.passwordInput!!.getInputString()
        mViewBinding!!.loginButton.isEnabled = (!TextUtils.isEmpty(accountNo) && !TextUtils.isEmpty(
            pwd
        ))
    }

    private fun fetchUserInfo() {
        userLoader.getUserInfoAggregation()
            .compose(WithLoading(this.activity))
            .compose(bindToLifecycle())
            .subscribe { response: BaseResponse<UserInfoResponse> ->
                if (response.isSuccess) {
                    // The data is cast to non-null UserInfoResponse and saved before the change
                    // event is posted, so listeners read the new info.
                    SingleManager.getUserInfo().saveUserInfo(response.data as UserInfoResponse)
                    SingleManager.getRxBus().post(
                        UserManager.UserChangeEvent()
                    )

                    // When this fragment is embedded elsewhere, such as in MainActivity, the host
                    // stays open after login.
                    if (activity is FundPwdLoginActivity) {
                        activity?.finish()
                    }
                } else {
                    showErrorTip(response.msg)
                }
            }
    }

    override fun initBaseView(view: View) {
        super.initBaseView(view)
        // The header shows only inside MainActivity, the same condition used by
        // isImmersiveStatusBar.
        if (context !is MainActivity) {
            mViewBinding!!.mainHeaderView!!.visibility = View.GONE
        }
        mViewBinding!!.fundCodeText.text =
            String.format(
                getString(R.string.fund_code_pattern),
                CenterConfigHolder.getOrganizationInfo().centerNo
            )

        // Starts disabled because no text-change event has run yet.
        mViewBinding!!.loginButton.isEnabled = false

        mViewBinding!!.accountInput.setAfterTextChangeListener { updateLoginButton() }
        mViewBinding!!.passwordInput.setAfterTextChangeListener { updateLoginButton() }
        mViewBinding!!.serviceTipView.setOnClickListener { tipDialog.show() }

        mViewBinding!!.forgotPasswordView.setOnClickListener {
            showResetPasswordDialog()
        }

        mViewBinding!!.serviceTipLink.setOnClickListener { tipDialog.show() }

        // 初始化账号状态
        if (SingleManager.getUserInfo().authMode == "user") {
            mViewBinding!!.accountInput.setHintText(R.string.user_id_pwd_login_hint)
            // A known user ID is filled in, locked, stripped of its clear icon and greyed out, so
            // login uses the stored ID.
            if (!SingleManager.getUserInfo().loginUserId.isNullOrEmpty()) {
                mViewBinding!!.accountInput.editText.setText(SingleManager.getUserInfo().loginUserId)
                mViewBinding!!.accountInput.editText.isEnabled = false
                mViewBinding!!.accountInput.goneClearIv()
                mViewBinding!!.accountInput.editText.setTextColor(ResourceUtils.getColor(R.color.dark_third_text_color))
            }
        } else if (SingleManager.getUserInfo().authMode == "client") {
            mViewBinding!!.accountInput.setHintText(R.string.fun_pwd_login_account_hint)
            // "Client" mode does the same with the stored fund account.
            if (!SingleManager.getUserInfo().fundAccount.isNullOrEmpty()) {
                mViewBinding!!.accountInput.editText.setText(SingleManager.getUserInfo().fundAccount)
                mViewBinding!!.accountInput.editText.isEnabled = false
                mViewBinding!!.accountInput.goneClearIv()
                mViewBinding!!.accountInput.editText.setTextColor(ResourceUtils.getColor(R.color.dark_third_text_color))
            }
        }


        // Any auth mode other than "user" or "client" makes the tap do nothing.
        mViewBinding!!.loginButton.setOnClickListener {
            val id = mViewBinding!!.accountInput.getInputString()
            val pwd = mViewBinding!!.passwordInput.getInputString()
            if (SingleManager.getUserInfo().authMode == "user") {
                val encryptPwd: String = PasswordEncryptor.encrypt(pwd)
                bindUserId2(id, encryptPwd)
            } else if (SingleManager.getUserInfo().authMode == "client") {
                val encryptPwd: String = PasswordEncryptor.encrypt(pwd)
                loginTrade(encryptPwd)
            }
        }
    }

    /**
     * The status bar is immersive only when hosted by MainActivity.
     */
    override fun isImmersiveStatusBar(): Boolean {
        return context is MainActivity
    }
}
