/*
 * Reads and writes two integer display modes of the watch list in shared preferences, under keys
 * made per user by SharedPrefsTools.buildUserKey, so each signed-in user keeps their own choice.
 */
package com.yx.basic.model.optstock;

import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.utils.SharedPrefsUtils;

/**
 * The watch list's display settings, kept per user: list mode and name/code mode.
 */
public final class OptListAction {

    private static final String KEY_LIST_MODE = "key_opt_list_mode";
    private static final String KEY_NAME_CODE_MODE = "key_opt_name_code_mode";

    private OptListAction() {
    }

    public static int getOptListMode() {
        // An unset mode reads as 0, so a new user starts in mode 0 until a save call stores
        // another.
        return SharedPrefsUtils.getTools().getInteger(SharedPrefsTools.buildUserKey(KEY_LIST_MODE), 0);
    }

    public static void saveOptListMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(SharedPrefsTools.buildUserKey(KEY_LIST_MODE), mode);
    }

    public static int getOptListNameCodeMode() {
        return SharedPrefsUtils.getTools().getInteger(SharedPrefsTools.buildUserKey(KEY_NAME_CODE_MODE), 0);
    }

    public static void saveOptListNameCodeMode(int mode) {
        SharedPrefsUtils.getTools().saveInteger(SharedPrefsTools.buildUserKey(KEY_NAME_CODE_MODE), mode);
    }
}
