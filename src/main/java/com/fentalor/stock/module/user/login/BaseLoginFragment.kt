/*
 * Base for login screens: it wires phone and auth-code inputs to an activity-scoped LoginVM and to
 * a dropdown of saved entries. Each bind pushes input into the view model where it applies, then
 * loads saved items on the IO dispatcher and, back on the main thread, either hides the input's
 * end view or turns it into an arrow that opens the popup. One lazily created popup serves both
 * binds. The arrow shows up while the popup is open and down once it closes.
 */
package com.fentalor.stock.module.user.login

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.fentalor.stock.R
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.fentalor.stock.views.AuthInputView
import com.fentalor.stock.views.PhoneInputView
import com.yx.basic.base.BaseActivity
import com.yx.basic.base.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseLoginFragment : BaseFragment() {

    /**
     * Hook run after each phone text change, once the view model already holds the new phone; the
     * auth bind never calls it, and the default does nothing.
     */
    protected open fun onInputChanged() {

    }


    /**
     * 获取BaseActivity
     * @return BaseActivity?
     */
    protected fun getBaseActivity(): BaseActivity? {
        // Returns null when detached or hosted by another activity type, where requireBaseActivity
        // would throw instead.
        return activity as? BaseActivity
    }


    /**
     * 用户政策信息
     * */
    protected fun showPolicyTipsDialog(confirmBlock: Tip.ConfirmListener) {
        val title = ResourceUtils.getString(R.string.tips_title)
        val content = ResourceUtils.getString(R.string.policy_tips_dialog)
        val positive = ResourceUtils.getString(R.string.confirm)
        val negative = ResourceUtils.getString(R.string.cancel)
        
        // Only the dialog's content is kept; requireBaseActivity makes this throw if the fragment
        // is not attached to a BaseActivity.
        val tipContent = Tip.buildConfirmDialog(
            requireBaseActivity(),
            title,
            content,
            positive,
            confirmBlock,
            negative,
            null,
            false
        ).content

        // 将展示content的角色转移给VM
        getViewModel().bindPolicyText(tipContent)
    }

    protected fun requireBaseActivity(): BaseActivity {
        // Throws if detached, or with a ClassCastException if the host is not a BaseActivity.
        return requireActivity() as BaseActivity
    }

    protected fun PhoneInputView.bindPhoneInput() {
        setAfterTextChangeListener { s ->
            getViewModel().setPhone(s?.toString())
            onInputChanged()
        }
        setAreaCodeChangedListener { _, s ->
            getViewModel().setAreaCode(s?.toString())
        }

        // Runs in lifecycleScope, so the load is cancelled with the fragment and the view updates
        // resume on the main thread after withContext.
        lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) {
                LoginRepository.loadUserItems()
            }
            // With zero or one saved user there is nothing to pick, so no end view; with two or
            // more the down arrow appears.
            if (items.size <= 1) {
                this@bindPhoneInput.setClearEndView(false)
            }else {
                this@bindPhoneInput.setClearEndView(true, R.drawable.more_down)
                getUserSelectPopup().setData(items)
                getUserSelectPopup().setOnItemSelectedListener { _, item ->
                    // 选中后回填区号和手机号
                    this@bindPhoneInput.areaCode = item.areaCode
                    this@bindPhoneInput.editText.setText(item.phone)
                    getUserSelectPopup().dismiss()
                }
                // When the popup reports an empty input it is closed and the end view removed, so
                // no arrow is left opening an empty list.
                getUserSelectPopup().setOnDismissedListener { _, _ ->
                    if (getUserSelectPopup().getInput().isEmpty()) {
                        getUserSelectPopup().dismiss()
                        this@bindPhoneInput.setClearEndView(false)
                    }
                }
                // Fires on every close, including after a pick, resetting the up arrow set on
                // click.
                getUserSelectPopup().setOnDismissListener { showDownArrow(this@bindPhoneInput) }
                this@bindPhoneInput.clearEndView.setOnClickListener {
                    this@bindPhoneInput.setClearEndView(R.drawable.more_up)
                    // Reloads saved users on each open, unlike the auth arrow, which shows the
                    // list loaded at bind time.
                    showPhonePopup(this@bindPhoneInput)
                }
            }
        }
    }

    private fun showDownArrow(phoneInputView: PhoneInputView) {
        phoneInputView.setClearEndView(R.drawable.more_down)
    }

    /**
     * Scoped to the activity so every login fragment there shares one LoginVM; first access must
     * come after attach.
     */
    private val loginVmLazy = lazy {
        ViewModelProvider(requireActivity())[LoginVM::class.java]
    }

    protected fun getViewModel(): LoginVM {
        return loginVmLazy.value
    }

    /**
     * One popup per fragment; both binds set its data and listeners.
     */
    private val userSelectPopupLazy = lazy {
        LoginUserSelectPopupWindow(requireBaseActivity())
    }

    private fun getUserSelectPopup(): LoginUserSelectPopupWindow {
        return userSelectPopupLazy.value
    }

    private fun showPhonePopup(phoneInputView: PhoneInputView) {
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) {
                LoginRepository.loadUserItems()
            }
            getUserSelectPopup().setData(list)
            // Matching the input's width lines the dropdown up under it.
            getUserSelectPopup().width = phoneInputView.width
            getUserSelectPopup().showAsDropDown(phoneInputView)
        }
    }

    protected fun AuthInputView.bindAuthInput() {
        lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) {
                LoginRepository.loadAuthItems()
            }
            if (items.size <= 1) {
                this@bindAuthInput.setClearEndView(false)
            }else {
                this@bindAuthInput.setClearEndView(true, R.drawable.more_down)
                getUserSelectPopup().setData(items)
                getUserSelectPopup().setOnItemSelectedListener { _, item ->
                    this@bindAuthInput.editText.setText(item.authCode)
                    getUserSelectPopup().dismiss()
                }
                getUserSelectPopup().setOnDismissedListener { _, _ ->
                    if (getUserSelectPopup().getInput().isEmpty()) {
                        getUserSelectPopup().dismiss()
                        this@bindAuthInput.setClearEndView(false)
                    }
                }
                getUserSelectPopup().setOnDismissListener { showAuthDownArrow(this@bindAuthInput) }
                this@bindAuthInput.clearEndView.setOnClickListener {
                    this@bindAuthInput.setClearEndView(R.drawable.more_up)
                    getUserSelectPopup().width = this@bindAuthInput.width
                    getUserSelectPopup().showAsDropDown(this@bindAuthInput)
                }
            }
        }
    }

    private fun showAuthDownArrow(authInputView: AuthInputView) {
        authInputView.setClearEndView(R.drawable.more_down)
    }


}
