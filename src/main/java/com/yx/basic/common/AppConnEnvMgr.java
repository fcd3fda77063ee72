/*
 * Reads and writes the selected backend environment name in a private prefs file, defaulting to
 * prd.
 */
package com.yx.basic.common;

import android.content.Context;

import com.yx.basic.base.BaseApplication;

/**
 * The backend environment the app is connected to: "prd" (default), or the test environments
 * "uat" and "sit". Kept in prefs.
 */
public final class AppConnEnvMgr {

    public static final String ENV_PRD = "prd";
    public static final String ENV_UAT = "uat";
    public static final String ENV_SIT = "sit";

    private static final String PREFS = "yx_env";
    private static final String KEY_ENV = "key_conn_env";

    private AppConnEnvMgr() {
    }

    public static String getCurrEnvValue() {
        return BaseApplication.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ENV, ENV_PRD);
    }

    public static void setCurrEnvValue(String value) {
        // apply writes asynchronously; the value is not checked against the three constants.
        BaseApplication.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ENV, value).apply();
    }

    public static boolean isTestEnv() {
        // Any stored value other than prd, including an unknown one, counts as a test environment.
        return !ENV_PRD.equals(getCurrEnvValue());
    }

    public static String getCurrEnvName() {
        return getEnvName(getCurrEnvValue());
    }

    public static String getEnvName(String value) {
        // Locale.ROOT keeps the upper-casing independent of the device language, e.g. uat gives
        // UAT.
        return value.toUpperCase(java.util.Locale.ROOT);
    }
}
