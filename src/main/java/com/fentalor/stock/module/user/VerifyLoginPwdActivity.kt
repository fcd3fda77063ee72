/*
 * Screen that asks for the login password of a known phone number. A caller builds the launch
 * Intent with createIntent, which stores the area code, phone number and org flag as extras. The
 * lazy fields read those extras back. Typing enables or disables the confirm button. Confirming
 * encrypts the entered text and passes it, with those values, to LoginHelper.loginWithPassword,
 * and messages from that call are shown as toasts through showTip.
 */
package com.fentalor.stock.module.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.fentalor.stock.databinding.ActivityVerifyLoginPwdBinding
import com.fentalor.stock.module.user.login.LoginHelper
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseBindActivity

class VerifyLoginPwdActivity : BaseBindActivity<ActivityVerifyLoginPwdBinding>() {

    /**
     * Read lazily on first use, once the launching Intent is attached; a missing extra becomes an
     * empty string here (false for isOrg) rather than null.
     */
    private val areaCode: String by lazy { intent.getStringExtra(areaCodeKey) ?: "" }
    private val phoneNumber: String by lazy { intent.getStringExtra(phoneNumberKey) ?: "" }
    private val isOrg: Boolean by lazy { intent.getBooleanExtra(isOrgKey, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 输入密码监听
        mViewBinding.etPassword.editText.addTextChangedListener(
            object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // 密码输入后按钮状态
                    mViewBinding.btnConfirm.isEnabled = mViewBinding.etPassword.inputString.isNotEmpty()
                }
            }
        )

        mViewBinding.btnConfirm.setOnClickListener {
            // Only the PasswordEncryptor result goes on to the login call, never the raw text
            // typed into the field.
            val inputPassword = PasswordEncryptor.encrypt(mViewBinding.etPassword.inputString)!!
            // showTip is handed over as the callback that receives a token and a message from the
            // login attempt.
            LoginHelper.loginWithPassword(this, areaCode, phoneNumber, inputPassword, isOrg, null, null, 100, ::showTip)
        }
    }

    /**
     * The token argument is ignored; only the message is shown, as a quiet toast.
     */
    private fun showTip(token: Int?, msg: String?) {
        Tip.showToastQuiet(msg)
    }

    companion object {
        @JvmStatic
        fun createIntent(activity: BaseActivity, areaCode: String, phoneNumber: String, isOrg: Boolean): Intent {
            return Intent(activity, VerifyLoginPwdActivity::class.java).apply {
                putExtra(areaCodeKey, areaCode)
                putExtra(phoneNumberKey, phoneNumber)
                putExtra(isOrgKey, isOrg)
            }
        }

        /**
         * These keys must match between createIntent and the lazy readers above; being private,
         * they keep outside callers going through createIntent instead of naming extras
         * themselves.
         */
        private const val areaCodeKey = "KEY_AREA_CODE"
        private const val phoneNumberKey = "KEY_PHONE_NUMBER"
        private const val isOrgKey = "KEY_IS_ORG"
    }
}
