package com.fentalor.stock.module.user.login

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fentalor.stock.utils.UserUtil
import com.fentalor.stock.utils.asLiveData

/**
 * The state the login screens share in one activity: the phone and area code typed in and the
 * policy consent, which every policy text and check box shows.
 */
class LoginVM : ViewModel() {

    private val policyCheckedData = MutableLiveData(false)
    val policyChecked: LiveData<Boolean> = policyCheckedData.asLiveData()

    var savedAreaCode: String = UserUtil.getHistoryAreaCode()
        private set
    var savedPhone: String = ""
        private set

    fun setPhone(phone: String?) {
        savedPhone = phone ?: ""
    }

    fun setAreaCode(areaCode: String?) {
        if (!areaCode.isNullOrEmpty()) savedAreaCode = areaCode
    }

    fun setPolicyChecked(checked: Boolean) {
        if (policyCheckedData.value != checked) policyCheckedData.value = checked
    }

    /** Lets the policy text's links be followed. */
    fun bindPolicyText(textView: TextView?) {
        textView ?: return
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = 0
    }
}
