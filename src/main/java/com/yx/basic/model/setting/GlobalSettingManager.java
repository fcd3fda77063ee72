package com.yx.basic.model.setting;

import com.yx.basic.common.SharedPrefsTools;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * App-wide settings: the broker environment the app talks to, and how often (in seconds) quote
 * screens read their data again.
 */
public final class GlobalSettingManager {

    /**
     * Run after the environment was switched, so the app can set itself up for the new one.
     */
    public static Function0<Unit> onSwitchEnv;

    private static final String KEY_ENV_ID = "key_env_id";
    private static final GlobalSettingManager INSTANCE = new GlobalSettingManager();

    private static volatile boolean changedEnv;

    private GlobalSettingManager() {
    }

    public static GlobalSettingManager get() {
        return INSTANCE;
    }

    private static SharedPrefsTools prefs() {
        return new SharedPrefsTools("yx_global_setting");
    }

    /**
     * The broker environment (counter id) in use; 0 is the app's own default.
     */
    public static int getEnvId() {
        return prefs().getInteger(KEY_ENV_ID, 0);
    }

    /**
     * True once the environment was switched in this process, so startup config must be fetched
     * again before the home screen.
     */
    public static boolean isChangedEnv() {
        return changedEnv;
    }

    /**
     * Keeps the new environment and reruns the app's environment setup; the same id changes
     * nothing.
     */
    public void switchEnvSetting(int envId) {
        if (envId == getEnvId()) {
            return;
        }
        prefs().saveInteger(KEY_ENV_ID, envId);
        changedEnv = true;
        if (onSwitchEnv != null) {
            onSwitchEnv.invoke();
        }
    }

    public int getRankPallFreq() {
        return 5;
    }

    public int getQuoteResendFreq() {
        return 3;
    }

    public int getDelayQuoteRealtimeFreq() {
        return 10;
    }

    public int getTimeSharingFreq() {
        return 5;
    }

    public int getTrendFreq() {
        return 10;
    }

    public int getMarketRankRefreshFreq() {
        return 10;
    }

    public int getMarketStatusFreq() {
        return 30;
    }
}
