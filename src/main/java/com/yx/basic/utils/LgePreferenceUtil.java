package com.yx.basic.utils;

import com.yx.basic.common.SharedPrefsTools;

/**
 * Language preferences: whether the app still picks its language by itself on the next start.
 */
public final class LgePreferenceUtil {

    private static final String KEY_AUTO_LANGUAGE = "key_auto_language";
    private static volatile LgePreferenceUtil instance;

    private final SharedPrefsTools prefs = new SharedPrefsTools("yx_language");

    private LgePreferenceUtil() {
    }

    public static LgePreferenceUtil get() {
        if (instance == null) {
            synchronized (LgePreferenceUtil.class) {
                if (instance == null) {
                    instance = new LgePreferenceUtil();
                }
            }
        }
        return instance;
    }

    /**
     * True until the first automatic pick is done.
     */
    public boolean isAutoLanguage() {
        return prefs.getBoolean(KEY_AUTO_LANGUAGE, true);
    }

    public void setAutoLanguage(boolean auto) {
        prefs.saveBoolean(KEY_AUTO_LANGUAGE, auto);
    }
}
