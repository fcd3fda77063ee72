package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Per-screen hooks of the organizations that need them (registered only for SHIFU builds). This
 * build is none of them, so every hook does nothing.
 */
object OrgActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
