package biometric

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.fentalor.stock.common.secure.SecureManager
import com.yx.basic.common.SingleManager

/**
 * Biometric login: the switch, and the login it would reuse (the account of the current login,
 * kept while the user is logged in).
 */
object BiometricLogin {

    /** The area code and phone of the login biometrics would reuse. */
    data class CachedLogin(val areaCode: String, val phone: String)

    var isEnabled: Boolean
        get() = SecureManager.isBiometricEnabled
        set(value) {
            SecureManager.isBiometricEnabled = value
        }

    /** The current login, or null when nobody is logged in by phone. */
    fun getCachedLogin(): CachedLogin? {
        val user = SingleManager.getUserInfo() ?: return null
        val phone = user.phoneNumber
        if (!user.isLogin || phone.isNullOrEmpty()) return null
        return CachedLogin(user.areaCode ?: "", phone)
    }

    /** Asks for the user's biometrics first, then runs onVerified. */
    fun enableWithVerify(activity: Activity, onVerified: () -> Unit) {
        val host = activity as? FragmentActivity ?: return
        SecureManager.authenticate(host, 2, 0, onVerified)
    }
}
