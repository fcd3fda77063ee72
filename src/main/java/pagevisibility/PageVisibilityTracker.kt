package pagevisibility

import androidx.fragment.app.Fragment
import com.yx.basic.utils.log.YXLog

/** Records which page (by its type) was last shown to the user. */
object PageVisibilityTracker {
    var lastPage: String? = null
        private set
    var lastType: Int = 0
        private set

    fun onPageVisible(page: Fragment, type: Int) {
        lastPage = page.javaClass.name
        lastType = type
        YXLog.v("PageVisibility", "$lastPage $type")
    }
}
