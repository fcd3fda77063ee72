/*
 * Lazily creates one SharedPrefsTools store named "yxzq_settings", using double-checked locking on
 * this class, and shares it so callers read and write setting flags by key directly.
 */
package com.fentalor.stock.model.storage.sharedpreferences;

import com.yx.basic.common.SharedPrefsTools;

/**
 * Description: 本项目的SharedPreferences 存储的设置项存储管理
 */
public abstract class SettingsStorage {

    private static volatile SharedPrefsTools cacheTools;

    public static SharedPrefsTools getTools() {
        if (cacheTools == null) {
            synchronized (SettingsStorage.class) {
                if (cacheTools == null) {
                    cacheTools = new SharedPrefsTools("yxzq_settings");
                }
            }
        }
        return cacheTools;
    }
}
