package com.yx.basic.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.yx.basic.base.BaseApplication;

import java.nio.charset.StandardCharsets;

/**
 * One SharedPreferences file of the app. The "secure" values are kept apart under a prefixed key
 * and Base64-encoded, so they are not stored as plain text.
 */
public class SharedPrefsTools {

    private static final String SECURE_PREFIX = "secure_";

    private final String fileName;

    public SharedPrefsTools(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Looked up on each use (the platform keeps one instance per file), so a holder of this tool
     * always writes to the running application's file.
     */
    private SharedPreferences prefs() {
        return BaseApplication.get().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * A key of the signed-in user: the same name gives another key for another user. Guests share
     * one key, so a guest id that arrives later keeps what was stored before it.
     */
    public static String buildUserKey(String key) {
        UserInfo userInfo = SingleManager.getUserInfo();
        return key + "_" + (userInfo == null || !userInfo.isLogin() ? 0 : userInfo.getXUid());
    }

    public void saveString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void saveInteger(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public int getInteger(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public void saveLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void saveStringForSecure(String key, String value) {
        String encoded = value == null ? null
                : Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        prefs().edit().putString(SECURE_PREFIX + key, encoded).apply();
    }

    public String getStringForSecure(String key) {
        String encoded = prefs().getString(SECURE_PREFIX + key, null);
        return encoded == null ? null : new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public void removeForSecure(String key) {
        remove(SECURE_PREFIX + key);
    }
}
