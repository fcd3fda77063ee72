/*
 * Reads the stored skin mode from the "yx_skin" prefs and checks it against SKIN_NIGHT.
 */
package com.yx.basic.utils;

import com.yx.basic.common.SharedPrefsTools;

/**
 * The app skin: 0 white (default), 1 night.
 */
public final class SkinUtil {

    public static final int SKIN_WHITE = 0;
    public static final int SKIN_NIGHT = 1;

    private static final String KEY_SKIN_MODE = "key_skin_mode";

    private SkinUtil() {
    }

    public static int getSkinMode() {
        // With nothing stored, SKIN_WHITE is returned, so only a stored 1 means night mode.
        return new SharedPrefsTools("yx_skin").getInteger(KEY_SKIN_MODE, SKIN_WHITE);
    }

    public static boolean isSkinNightMode() {
        return getSkinMode() == SKIN_NIGHT;
    }
}
