package com.yx.basic.common;

import android.content.Context;

import java.io.File;

/**
 * Build and app identity of this install: build mode, channel, app type and the app's language
 * setting, plus the app's own folders.
 */
public final class Global {

    public static final String BUILD_MODEL_DEBUG = "debug";
    public static final String BUILD_MODEL_RELEASE = "release";

    public static String APP_DIR = "";
    public static String CACHE_DIR = "";
    public static String NATIVE_CAMERA_CACHE = "";

    private static final String PREFS = "yx_global";
    private static final String KEY_LANG_TYPE = "key_app_lang_type";

    private static Context appContext;
    private static String buildModel = BUILD_MODEL_DEBUG;
    private static String channel = "official";
    private static int appType = 85;
    private static boolean logOpen = true;
    private static boolean ratelsOpen;

    private Global() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        APP_DIR = appContext.getFilesDir().getAbsolutePath() + File.separator;
        CACHE_DIR = appContext.getCacheDir().getAbsolutePath() + File.separator;
        NATIVE_CAMERA_CACHE = CACHE_DIR + "camera" + File.separator;
    }

    public static boolean isReleaseBuildMode() {
        return BUILD_MODEL_RELEASE.equals(buildModel);
    }

    public static boolean isDebugBuildMode() {
        return BUILD_MODEL_DEBUG.equals(buildModel);
    }

    public static String getBuildModel() {
        return buildModel;
    }

    public static String getChannel() {
        return channel;
    }

    /**
     * The channel the installed package was built for.
     */
    public static String getApkChannel() {
        return channel;
    }

    /**
     * When this build was installed or last updated on the device.
     */
    public static String getBuildTime() {
        try {
            long time = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).lastUpdateTime;
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(time));
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the app writes its debug log.
     */
    public static boolean isLogOpen() {
        return logOpen;
    }

    public static void setLogOpen(boolean open) {
        logOpen = open;
    }

    /**
     * Whether the network inspector of debug builds is on.
     */
    public static boolean isRatelsOpen() {
        return ratelsOpen;
    }

    public static void setRatelsOpen(boolean open) {
        ratelsOpen = open;
    }

    public static int getAppType() {
        return appType;
    }

    /**
     * The app language: 1 simplified Chinese, 2 traditional Chinese, 3 English (default 2).
     */
    public static int getAppLangType() {
        if (appContext == null) {
            return 2;
        }
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_LANG_TYPE, 2);
    }

    public static void setAppLangType(int type) {
        appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_LANG_TYPE, type).apply();
    }
}
