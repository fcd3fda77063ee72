/*
 * Shows one input field and a login button for a second verification step, and passes the typed
 * value to DoubleVerifyHelper when the button is clicked. newInstance builds the arguments bundle,
 * and initView turns it back into a ListPageState through DoubleVerifyHelper.parseParams. isType3
 * on that state chooses between verifyWithType3 and verifyDefault. A DoubleVerifyVM scoped to the
 * host activity can also push a token string, which is written straight into the input field.
 */
package com.fentalor.stock.module.user.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fentalor.stock.databinding.FragmentDoubleVerifyTokenBinding
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import com.yx.basic.common.rx.NextObserver
import kotlinx.coroutines.launch
import com.jakewharton.rxbinding4.view.clicks
import java.util.concurrent.TimeUnit

class DoubleVerifyTokenFragment : BaseFragment() {

    private lateinit var viewBinding: FragmentDoubleVerifyTokenBinding

    private var viewModel: DoubleVerifyVM? = null

    /**
     * The cast runs on every read, so a host that is not a BaseActivity throws ClassCastException
     * when a click reaches the verify call.
     */
    private val hostActivity: BaseActivity
        get() = mActivity as BaseActivity

    private lateinit var params: ListPageState

    /**
     * Runs after every text change, so the button follows the input: empty text disables it and
     * any character enables it.
     */
    private fun updateButtonState() {
        val input = viewBinding.inputView.inputString
        viewBinding.btnLogin.isEnabled = !TextUtils.isEmpty(input)
    }

    private fun initView() {
        params = DoubleVerifyHelper.parseParams(arguments)
        viewBinding.inputView.setAfterTextChangeListener {
            updateButtonState()
        }
        // throttleFirst lets the first click through and drops the rest for 300 ms, so clicks at
        // 0, 100 and 350 ms start verification twice, at 0 and at 350.
        viewBinding.btnLogin.clicks().throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    if (params.isType3()) {
                        DoubleVerifyHelper.verifyWithType3(
                            hostActivity,
                            params,
                            viewBinding.inputView.inputString
                        )
                    } else {
                        DoubleVerifyHelper.verifyDefault(
                            hostActivity,
                            params,
                            viewBinding.inputView.inputString
                        )
                    }
                }
            })
        // Scoped to the activity, so any other screen in the same activity that calls submitToken
        // on its instance reaches this fragment.
        viewModel = ViewModelProvider(requireActivity())[DoubleVerifyVM::class.java]

        // Fill the input with tokens pushed through the shared view model
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts once the view lifecycle reaches CREATED and is cancelled when the
            // view is destroyed, so setText never touches a destroyed view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel?.tokenState?.collect {
                    viewBinding.inputView.editText.setText(it)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = FragmentDoubleVerifyTokenBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    companion object {
        /**
         * Each ListPageState field goes under its own key because arguments survive fragment
         * recreation, and initView rebuilds params from this bundle.
         */
        fun newInstance(params: ListPageState): DoubleVerifyTokenFragment {
            val fragment = DoubleVerifyTokenFragment()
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
