/*
 * Runs a phone number check and sends the result to a caller-supplied PhoneCheckCallback. The
 * response goes first to interceptResponse. On success, a differing broker id then goes to
 * interceptBrokerSwitch. Finally, the userType entries of the returned list choose the personal
 * path, the org path, or a confirm dialog when both exist. Failures show a dialog or a toast.
 */
package com.fentalor.stock.module.user.login

import com.fentalor.stock.R
import com.fentalor.stock.utils.PasswordEncryptor
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.rx.WithLoading
import com.yx.basic.model.http.api.user.UserLoader
import com.yx.basic.model.http.api.user.response.CheckPhoneResp
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.setting.GlobalSettingManager
import com.yx.basic.utils.log.YXLog
import com.trello.rxlifecycle4.android.ActivityEvent
import observer.ApiObserver

/**
 * 手机号登录前置检查
 */
class PhoneCheckPresenter(private val activity: BaseActivity) {

    interface PhoneCheckCallback {
        /** 命中个人账户 */
        fun onPersonalAccountFound(resp: CheckPhoneResp)

        /** 命中机构账户 */
        fun onOrgAccountFound(resp: CheckPhoneResp)

        /**
         * 拦截 brokerId 与当前环境不一致的情况
         * 返回 true 表示已由外层接手，内部不再走后续分支；false 则继续走公共处理
         */
        fun interceptBrokerSwitch(brokerId: Int): Boolean

        /**
         * 拦截原始 response；
         * 返回 true 表示已处理完毕不再走常规处理
         */
        fun interceptResponse(response: BaseResponse<CheckPhoneResp>): Boolean
    }

    private val userLoader by lazy { UserLoader() }
    /**
     * Read only when a response arrives, so setCallback may come after checkPhone2. With null, the
     * intercepts never stop processing and the account callbacks do nothing, but dialogs and
     * toasts still show.
     */
    private var callback: PhoneCheckCallback? = null

    fun setCallback(callback: PhoneCheckCallback?) {
        this.callback = callback
    }

    fun checkPhone2(areaCode: String, phoneNumber: String) {
        // The phone number goes through PasswordEncryptor.encrypt before the request. Binding to
        // STOP drops the result if the activity stops first, so no handling runs then.
        userLoader.checkPhone(areaCode, PasswordEncryptor.encrypt(phoneNumber))
            .compose(activity.bindUntilEvent(ActivityEvent.STOP))
            .compose(WithLoading(activity))
            .subscribe(object : ApiObserver<BaseResponse<CheckPhoneResp>>() {
                override fun onNext(response: BaseResponse<CheckPhoneResp>) {
                    super.onNext(response)
                    handleCheckPhoneResult(response)
                }
            })
    }

    private fun handleCheckPhoneResult(response: BaseResponse<CheckPhoneResp>) {
        if (callback?.interceptResponse(response) == true) return

        if (response.isSuccess()) {
            val brokerId = response.data?.brokerId2Int()
            // Only a non-null broker id that differs from GlobalSettingManager.getEnvId() reaches
            // the hook. If the hook returns false, the routing below continues with the same data.
            if (brokerId != null && brokerId != GlobalSettingManager.getEnvId()) {
                YXLog.d(activity::class.java.simpleName, "切换柜台id: $brokerId")

                if (callback?.interceptBrokerSwitch(brokerId) == true) return
            }

            // A missing data object is replaced by a default CheckPhoneResp. A null or empty list
            // goes straight to the personal callback without any dialog.
            val resp = response.data ?: CheckPhoneResp()
            if (resp.list.isNullOrEmpty()) {
                callback?.onPersonalAccountFound(resp)
                return
            }

            handleAccountTypes(resp)
        } else if (response.code == 50003) {
            Tip.showTipDialog(activity, response.msg)
        } else {
            Tip.showToastQuiet(response.msg)
        }
    }

    /** 存在多个身份时弹出确认框 */
    private fun handleAccountTypes(resp: CheckPhoneResp) {
        // userType 0 marks personal and 1 marks org, and other values are ignored. So types [0, 1]
        // show the dialog, [1, 1] go to org, and [2] trigger no callback.
        var hasPersonalAccount = false
        var hasOrgAccount = false

        for (bean in resp.list) {
            when (bean.userType) {
                0 -> hasPersonalAccount = true
                1 -> hasOrgAccount = true
            }
        }

        when {
            hasPersonalAccount && hasOrgAccount -> {
                // Confirming picks the org login and cancelling picks personal, so exactly one
                // callback fires for each choice.
                Tip.buildConfirmDialog(
                    activity,
                    getStringRes(R.string.tips),
                    getStringRes(R.string.if_choose_org_login_tips),
                    getStringRes(R.string.determine),
                    { notifyOrgLogin(resp) },
                    getStringRes(R.string.cancel),
                    { notifyPersonalLogin(resp) },
                    false
                )
            }
            hasPersonalAccount -> callback?.onPersonalAccountFound(resp)
            hasOrgAccount -> callback?.onOrgAccountFound(resp)
            else -> {
                // list 里有数据但无法识别，忽略
            }
        }
    }

    private fun notifyPersonalLogin(resp: CheckPhoneResp) = callback?.onPersonalAccountFound(resp)
    private fun notifyOrgLogin(resp: CheckPhoneResp) = callback?.onOrgAccountFound(resp)

    private fun getStringRes(resId: Int): String {
        return activity.getString(resId)
    }
}
