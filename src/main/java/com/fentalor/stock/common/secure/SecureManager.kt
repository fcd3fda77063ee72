package com.fentalor.stock.common.secure

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.SystemClock
import android.provider.Settings
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.fentalor.stock.R
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.SingleManager
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The app's security settings: biometric unlock switches, the screen and trade locks, and the
 * trade password kept (AES-encrypted with a key made for this install) for biometric trade login.
 * As activity callbacks it drops the trade login when the app comes back after longer than the
 * trade lock interval in the background.
 * Whether biometrics can be used, and the check itself, are asked of the platform
 * (BiometricManager, BiometricPrompt).
 */
object SecureManager : Application.ActivityLifecycleCallbacks {

    private const val KEY_AES = "key_aes"
    private const val KEY_TRADE_PWD = "key_trade_pwd"
    private const val KEY_BIOMETRIC = "key_biometric_enabled"
    private const val KEY_FACE = "key_face_enabled"
    private const val KEY_LOCK = "key_lock_enabled"
    private const val KEY_LOCK_INTERVAL = "key_lock_interval"
    private const val KEY_TRADE_LOCK = "key_trade_lock_enabled"
    private const val KEY_TRADE_LOCK_INTERVAL = "key_trade_lock_interval"
    private const val DEFAULT_INTERVAL = 5 * 60 * 1000

    /** Opened on each use, so it is always the current application's file. */
    private val prefs: SharedPrefsTools get() = SharedPrefsTools("yx_secure")

    /** The platform's answer whether a biometric can authenticate the user now. */
    private fun biometricStatus(): Int = BaseApplication.get().getSystemService(BiometricManager::class.java)
        ?.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) ?: BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE

    private var startedActivities = 0
    private var backgroundAt = 0L
    private var tradeLoginAt = 0L

    /**
     * Starts a new session (at app start, once the environment is set): no trade login is
     * marked yet.
     */
    fun refresh() {
        tradeLoginAt = 0L
        backgroundAt = 0L
    }

    @JvmStatic
    fun isBiometricSupported(): Boolean = biometricStatus().let {
        it == BiometricManager.BIOMETRIC_SUCCESS || it == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED
    }

    @JvmStatic
    fun isBiometricNotEnrolled(): Boolean = !isBiometricAvailable()

    fun isTradeBiometricNotEnrolled(): Boolean = !isBiometricAvailable()

    fun isBiometricAvailable(): Boolean = biometricStatus() == BiometricManager.BIOMETRIC_SUCCESS

    fun isBiometricUnavailable(): Boolean = !isBiometricAvailable()

    var isBiometricEnabled: Boolean
        get() = prefs.getBoolean(KEY_BIOMETRIC, false)
        set(value) = prefs.saveBoolean(KEY_BIOMETRIC, value)

    fun setFaceEnabled(enabled: Boolean) = prefs.saveBoolean(KEY_FACE, enabled)

    fun isFaceMode(): Boolean = prefs.getBoolean(KEY_FACE, false)

    var isLockEnabled: Boolean
        get() = prefs.getBoolean(KEY_LOCK, false)
        set(value) = prefs.saveBoolean(KEY_LOCK, value)

    /** Milliseconds in the background before the app asks to unlock again. */
    var lockInterval: Int
        get() = prefs.getInteger(KEY_LOCK_INTERVAL, DEFAULT_INTERVAL)
        set(value) = prefs.saveInteger(KEY_LOCK_INTERVAL, value)

    var isTradeLockEnabled: Boolean
        get() = prefs.getBoolean(KEY_TRADE_LOCK, false)
        set(value) = prefs.saveBoolean(KEY_TRADE_LOCK, value)

    /** Milliseconds in the background before the trade login is dropped. */
    val tradeLockInterval: Long
        get() = prefs.getLong(KEY_TRADE_LOCK_INTERVAL, DEFAULT_INTERVAL.toLong())

    fun openBiometricSettings(activity: Activity) {
        val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Settings.ACTION_BIOMETRIC_ENROLL
        else Settings.ACTION_SECURITY_SETTINGS
        activity.startActivity(Intent(action))
    }

    /**
     * Keeps the (already protocol-encrypted) trade password encrypted at rest; an empty one
     * wipes it.
     */
    fun saveTradePassword(password: String?) {
        if (password.isNullOrEmpty()) {
            prefs.remove(KEY_TRADE_PWD)
            return
        }
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(), GCMParameterSpec(128, iv))
        val sealed = cipher.doFinal(password.toByteArray(Charsets.UTF_8))
        prefs.saveString(KEY_TRADE_PWD, encode(iv) + ":" + encode(sealed))
    }

    /**
     * The kept trade password, or "" when none is kept or it cannot be read.
     */
    fun getStoredTradePwd(): String {
        val stored = prefs.getString(KEY_TRADE_PWD) ?: return ""
        val parts = stored.split(":")
        if (parts.size != 2) return ""
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(128, decode(parts[0])))
            String(cipher.doFinal(decode(parts[1])), Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Notes that the trade login succeeded now.
     */
    fun markTradeLogin() {
        tradeLoginAt = SystemClock.elapsedRealtime()
    }

    /**
     * Asks for the user's biometrics, then runs onSuccess, or onFailure(code, message) with
     * BiometricPrompt's error codes.
     */
    @JvmStatic
    fun authenticate(
        activity: FragmentActivity, scene: Int, type: Int,
        onSuccess: () -> Unit, onFailure: (Int, String) -> Unit
    ) {
        if (isBiometricUnavailable()) {
            onFailure(BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT,
                activity.getString(R.string.fail_to_get_system_touch_or_face))
            return
        }
        BiometricPrompt.Builder(activity)
            .setTitle(activity.getString(R.string.trade_pwd_bio_unlock))
            .setNegativeButton(activity.getString(R.string.cancel), activity.mainExecutor) { _, _ ->
                onFailure(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, activity.getString(R.string.cancel))
            }
            .build()
            .authenticate(CancellationSignal(), activity.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                    onFailure(errorCode, errString.toString())
            })
    }

    @JvmStatic
    fun authenticate(activity: FragmentActivity, scene: Int, type: Int, onSuccess: () -> Unit) {
        authenticate(activity, scene, type, onSuccess) { _, _ -> }
    }

    private fun key(): SecretKey {
        val stored = prefs.getString(KEY_AES)
        if (stored != null) return SecretKeySpec(decode(stored), "AES")
        val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        prefs.saveString(KEY_AES, encode(key.encoded))
        return key
    }

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun decode(text: String) = Base64.decode(text, Base64.NO_WRAP)

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0 && backgroundAt != 0L && tradeLoginAt != 0L
            && SystemClock.elapsedRealtime() - backgroundAt > tradeLockInterval
        ) {
            tradeLoginAt = 0L
            SingleManager.getUserInfo()?.isTradeLogin = false
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities <= 0) {
            startedActivities = 0
            backgroundAt = SystemClock.elapsedRealtime()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
