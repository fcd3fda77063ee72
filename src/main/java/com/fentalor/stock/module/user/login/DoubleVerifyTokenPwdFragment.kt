/*
 * Shows the same one-field second verification screen as DoubleVerifyTokenFragment, but without a
 * shared view model, so the field is filled only by typing. On the non-type3 path the input goes
 * through PasswordEncryptor.encrypt before DoubleVerifyHelper.verifyDefault receives it.
 * Parameters travel in the arguments bundle built by newInstance, and initView reads them back
 * through DoubleVerifyHelper.parseParams after onViewCreated.
 */
package com.fentalor.stock.module.user.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.fentalor.stock.databinding.FragmentDoubleVerifyTokenPwdBinding
import com.fentalor.stock.utils.PasswordEncryptor
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.rx.NextObserver
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

class DoubleVerifyTokenPwdFragment : BaseFragment() {

    private lateinit var viewBinding: FragmentDoubleVerifyTokenPwdBinding

    /**
     * The cast runs on each read, so a host that is not a BaseActivity throws ClassCastException
     * at click time.
     */
    private val hostActivity: BaseActivity
        get() = mActivity as BaseActivity

    private lateinit var params: ListPageState

    private fun initView() {
        params = DoubleVerifyHelper.parseParams(arguments)
        viewBinding.inputView.setAfterTextChangeListener {
            updateButtonState()
        }
        // throttleFirst keeps the first click and ignores others for 300 ms, so a quick double tap
        // sends one verification request.
        viewBinding.btnLogin.clicks().throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    // The type3 path sends the raw input, while the other path sends only the
                    // encrypted form of it.
                    if (params.isType3()) {
                        DoubleVerifyHelper.verifyWithType3(
                            hostActivity,
                            params,
                            viewBinding.inputView.inputString
                        )
                    } else {
                        val password = viewBinding.inputView.inputString
                        DoubleVerifyHelper.verifyDefault(
                            hostActivity,
                            params,
                            PasswordEncryptor.encrypt(password)
                        )
                    }
                }
            })
    }

    /**
     * Runs on every text change: empty input disables the button and any character enables it.
     */
    private fun updateButtonState() {
        val input = viewBinding.inputView.inputString
        viewBinding.btnLogin.isEnabled = !TextUtils.isEmpty(input)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentDoubleVerifyTokenPwdBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {

        /**
         * Each ListPageState field is stored under its own key so that the values survive fragment
         * recreation, and initView rebuilds params from this bundle.
         */
        fun newInstance(params: ListPageState): DoubleVerifyTokenPwdFragment {
            val fragment = DoubleVerifyTokenPwdFragment()
            val b = bundleOf(
                "key_mode" to params.loginType,
                "key_otpType" to params.keyword,
                "key_clientId" to params.summary,
                "key_area_code" to params.hint,
                "key_phone" to params.subtitle,
                "key_account" to params.label,
                "key_entry_password" to params.footer,
                "key_userType" to params.extra
            )
            fragment.arguments = b
            return fragment
        }
    }
}
