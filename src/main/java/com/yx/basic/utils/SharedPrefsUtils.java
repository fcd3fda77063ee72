/*
 * Opens the general "yxzq_prefs" preferences file, building a new SharedPrefsTools wrapper on each
 * getTools call.
 */
package com.yx.basic.utils;

import com.yx.basic.common.SharedPrefsTools;

/**
 * The app's general prefs file.
 */
public final class SharedPrefsUtils {

    private static final String FILE = "yxzq_prefs";

    private SharedPrefsUtils() {
    }

    public static SharedPrefsTools getTools() {
        return new SharedPrefsTools(FILE);
    }
}
