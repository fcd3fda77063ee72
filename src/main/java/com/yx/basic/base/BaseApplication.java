package com.yx.basic.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.bugly.crashreport.CrashReport;
import com.yx.basic.DomainManager;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;

import java.lang.ref.WeakReference;

/**
 * Base of the app's Application: keeps the instance and the top Activity, puts the framework's
 * singletons in place (initSingle) and then sets up the SDKs (initSDK).
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static BaseApplication get() {
        return instance;
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new TopActivityTracker());
        Global.init(this);
        initSingle();
        initSDK();
    }

    /**
     * Registers the framework singletons; the app's feature set comes from SingleManager.initAction.
     */
    public void initSingle() {
        SingleManager.init();
    }

    /**
     * Crash reports go to the app's own backend (the "bugly" domain of the settings).
     */
    public void initSDK() {
        CrashReport.setServerUrl(DomainManager.getBaseUrl("bugly") + "bugly/report");
    }

    public int getVersionCode() {
        return 1;
    }

    public String getVersionName() {
        return "1.0";
    }

    private static class TopActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (topActivity.get() == activity) {
                topActivity = new WeakReference<>(null);
            }
        }
    }
}
