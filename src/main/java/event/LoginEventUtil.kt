package event

import com.yx.basic.utils.log.YXLog

/**
 * Login events of the app (kept in the log; no tracking service is served).
 */
object LoginEventUtil {

    /** A login by phone opened the app: userType 0 personal, 1 organisation. */
    @JvmStatic
    fun openApp(userType: Int, areaCode: String, phone: String, channel: String) {
        YXLog.i("LoginEvent", "openApp userType=$userType area=$areaCode channel=$channel")
    }
}
