package com.yx.basic.utils;

import android.content.Context;

import com.yx.basic.common.Global;

/**
 * Keeps the language the app uses (1 simplified Chinese, 2 traditional Chinese, 3 English).
 */
public final class LocalLanguageManage {

    private LocalLanguageManage() {
    }

    public static void saveSelectLanguage(Context context, int type) {
        Global.setAppLangType(type);
    }
}
