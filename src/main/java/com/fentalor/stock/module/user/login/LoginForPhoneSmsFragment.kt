/*
 * Drives an SMS login screen: the user enters an area code and phone number and accepts the
 * privacy policy, and a throttled login tap asks PhoneCheckPresenter to check the number. The
 * presenter's callback reports an organisation or a personal account, and handleCheckResult builds
 * a CaptchaActivity intent whose service type and register flag come from the matching list entry.
 * When the captcha screen returns RESULT_OK, onLoginSuccess replays one pending intent from the
 * host activity, then finishes the host with RESULT_OK. Input and policy state live in the shared
 * viewModel, and restoreInputState refills the field from it on every resume.
 */
package com.fentalor.stock.module.user.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fentalor.stock.R
import com.fentalor.stock.bean.LoginParams
import com.fentalor.stock.databinding.FragmentLoginPhoneSmsBinding
import com.fentalor.stock.module.user.CaptchaActivity
import com.fentalor.stock.module.user.LoginActivity
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.DomainManager
import com.yx.basic.common.rx.NextObserver
import com.yx.basic.model.http.api.user.response.CheckPhoneResp
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.log.YXLog
import event.LoginEventUtil
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding4.view.clicks

class LoginForPhoneSmsFragment :
    BaseLoginFragment() {
    private lateinit var viewBinding: FragmentLoginPhoneSmsBinding
    /**
     * Built on first use and then reused for every captcha launch, with all four flags set to 1.
     */
    private val loginParamsLazy by lazy {
        LoginParams().apply {
            setParams(
                mapOf(
                    "phoneSet" to 1,
                    "smsSet" to 1,
                    "emailSet" to 1,
                    "mailSet" to 1,
                )
            )
        }
    }

    private var presenter: PhoneCheckPresenter? = null

    /**
     * The button depends only on the phone text, so an empty area code or an unticked policy box
     * still leaves it enabled.
     */
    override fun onInputChanged() {
        val phoneNumber = getPhoneNumber()
        viewBinding.btnLogin.isEnabled = !phoneNumber.isNullOrEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // viewBinding is assigned here, so every other method that reads it must run after
        // onCreateView.
        viewBinding = FragmentLoginPhoneSmsBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, returning from another screen replaces whatever is
        // typed with the viewModel's saved values.
        restoreInputState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(viewBinding)
    }

    private fun initViews(binding: FragmentLoginPhoneSmsBinding) {
        initPresenter()

        binding.layoutPolicy.run {
            tvPolicy.setText(R.string.login_privacy_tips)
            // Tapping the text flips the box, which fires the change listener below and stores the
            // new value in viewModel.
            tvPolicy.setOnClickListener {
                cbPolicy.isChecked = !cbPolicy.isChecked
            }
            viewModel.bindPolicyText(tvPolicy)
            cbPolicy.isChecked = viewModel.policyChecked.value ?: false
            cbPolicy.setOnCheckedChangeListener { _, isChecked ->
                viewModel.setPolicyChecked(isChecked)
            }
            // Keeps the box in step when the shared flag changes elsewhere; a checkbox does not
            // call its listener when set to its current value, so this does not loop.
            viewModel.policyChecked.observe(viewLifecycleOwner) {
                cbPolicy.isChecked = it
            }
        }

        // throttleFirst lets the first tap through and drops further taps for 500 ms. If the
        // policy is unticked, the dialog's confirm action ticks it and then runs the same check.
        binding.btnLogin.clicks()
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe(object : NextObserver<Unit>() {
                override fun onNext(unit: Unit) {
                    if (!binding.layoutPolicy.cbPolicy.isChecked) {
                        showPolicyTipsDialog {
                            binding.layoutPolicy.cbPolicy.isChecked = true
                            presenter?.checkPhone2(getAreaCode2(), getPhoneNumber())
                        }
                    } else {
                        presenter?.checkPhone2(getAreaCode2(), getPhoneNumber())
                    }
                }
            })

        viewBinding.etPhoneNumber.bindPhoneInput()

        // The domain switch entry is visible only while DomainManager.switch is true. It is
        // re-evaluated each time LoginActivity's LiveData emits, and that observer is skipped when
        // the host is some other activity.
        binding.tvDomainSwitch.visibility = if (!DomainManager.switch) View.GONE else View.VISIBLE
        binding.tvDomainSwitch.setOnClickListener {
            Tip.showDomainSwitchDialog(requireBaseActivity())
        }
        (activity as? LoginActivity)?.getDomainSwitchLiveData()?.observe(viewLifecycleOwner) {
            binding.tvDomainSwitch.visibility =
                if (!DomainManager.switch) View.GONE else View.VISIBLE
        }
    }

    private fun restoreInputState() {
        viewBinding.etPhoneNumber.run {
            setAreaCode(viewModel.savedAreaCode)
            editText.setText(viewModel.savedPhone)
            // Puts the cursor after the restored text.
            editText.setSelection(viewModel.savedPhone.length)
        }
    }

    private fun getPhoneNumber(): String {
        return viewBinding.etPhoneNumber.inputString
    }

    private fun getAreaCode2(): String {
        return viewBinding.etPhoneNumber.areaCode
    }

    private fun initPresenter() {
        presenter = PhoneCheckPresenter(requireBaseActivity()).apply {
            setCallback(object : PhoneCheckPresenter.PhoneCheckCallback {
                override fun interceptBrokerSwitch(newBrokerType: Int): Boolean {
                    GlobalSettingManager.get().switchEnvSetting(newBrokerType)
                    return false
                }

                override fun onOrgAccountFound(checkPhoneResp: CheckPhoneResp) {
                    handleCheckResult(checkPhoneResp, true)
                }

                override fun onPersonalAccountFound(checkPhoneResp: CheckPhoneResp) {
                    handleCheckResult(checkPhoneResp, false)
                }

                override fun interceptResponse(response: BaseResponse<CheckPhoneResp>): Boolean = false
            })
        }
    }

    /**
     * Picks the entry with userType 1 for organisations and 0 for personal accounts. Example: an
     * organisation entry with isPasswordSet and isNewDevice both true gives service type 9. A
     * personal entry with isRegistered false gives type 3 plus KEY_IS_REGISTER. A null resp gives
     * all flags false, so a personal check still adds KEY_IS_REGISTER.
     */
    private fun handleCheckResult(resp: CheckPhoneResp?, isOrgAccount: Boolean) {
        // 从响应中按 userType 提取对应账号的字段：机构账号 userType=1，个人账号 userType=0
        val userInfo = resp?.list?.find { bean ->
            if (isOrgAccount) bean.userType == 1 else bean.userType == 0
        }
        val mIsUserInfoHasPassword = userInfo?.isPasswordSet ?: false
        // Both flags default to false when resp is null or no entry matches.
        val mIsUserRegisted = userInfo?.isNewDevice ?: false

        val intent = Intent(mActivity, CaptchaActivity::class.java).apply {
            putExtra("key_service_type", 3)
            putExtra("key_area_code", getAreaCode2())
            putExtra("key_phone", getPhoneNumber())
            putExtra("key_encrypt_phone", true)
            putExtra("key_privacy_code", getPrivacyParams())
            putExtra("key_is_org", isOrgAccount)
        }

        if (mIsUserInfoHasPassword && mIsUserRegisted) {
            // Overwrites the 3 written under the same key above.
            intent.putExtra("key_service_type", 9)
        } else if (!isOrgAccount) {
            // The register flag reads the entry matched by userType above.
            val isRegistered = userInfo?.isRegistered ?: false
            if (!isRegistered) {
                intent.putExtra("KEY_IS_REGISTER", true)
            }
        }

        // Any result other than RESULT_OK leaves this screen open without logging in.
        getBaseActivity()?.startActivityForResult(intent) { _, _, resultCode, _ ->
            if (resultCode == Activity.RESULT_OK) {
                LoginEventUtil.openApp(
                    if (isOrgAccount) 1 else 0,
                    getAreaCode2(),
                    getPhoneNumber(),
                    ""
                )
                onLoginSuccess()
            }
        }
    }

    private fun getPrivacyParams (): LoginParams = loginParamsLazy

    private fun onLoginSuccess() {
        // Must run before the host finishes, because it reads the host's own intent.
        handlePendingIntents()
        UserUtil.openOpenAccountPageIfNeeded(requireBaseActivity())
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * Pops the last intent from the host's pending list and starts it with the host's extras.
     * Example: with three pending intents, the third is started and the other two travel with it
     * under the same key. With only one, the key is dropped altogether.
     */
    private fun handlePendingIntents() {
        val inIntent = activity?.intent ?: return
        val pendingIntents = inIntent.getParcelableArrayListExtra<Intent>("key_pending_intents")
        if (pendingIntents.isNullOrEmpty()) return
        val originIntent = pendingIntents.removeAt(pendingIntents.size - 1) ?: return
        // Only intents that resolve to an activity in this app's package are started; otherwise
        // this returns without launching anything.
        val target = resolveOwnActivity(originIntent) ?: return
        originIntent.component = target
        // Clears the read, write, persistable and prefix URI grant flags, so the relaunched intent
        // carries none of them.
        originIntent.flags = originIntent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
        inIntent.extras?.let { inExtras ->
            inExtras.remove("key_pending_intents")
            if (pendingIntents.isNotEmpty()) {
                YXLog.i(TAG, "addExtraForFallowIntent size ${pendingIntents.size}")
                inExtras.putParcelableArrayList("key_pending_intents", pendingIntents)
            }
            // Gives the target the extras' class loader so the parcelable list can be unpacked.
            originIntent.setExtrasClassLoader(inExtras.classLoader)
            originIntent.putExtras(inExtras)
        }
        // If the target is already in the task, the activities above it are cleared.
        originIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(originIntent)
    }

    /**
     * Returns null when the fragment has no context, when no activity handles the intent, or when
     * the match belongs to another package.
     */
    private fun resolveOwnActivity(intent: Intent): android.content.ComponentName? {
        val ctx = context ?: return null
        val target = intent.resolveActivity(ctx.packageManager) ?: return null
        return if (target.packageName == ctx.packageName) target else null
    }
}
