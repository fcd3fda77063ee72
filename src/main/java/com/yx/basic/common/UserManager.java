package com.yx.basic.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs users in and keeps the accounts logged in on this device, for switching between them.
 */
public class UserManager {

    private static final String KEY_LOGIN_USERS = "key_login_users";

    /**
     * Posted on the RxBus when the signed-in user changes (login, logout).
     */
    public static class UserChangeEvent {
    }

    /**
     * Logs in with the account's own settings.
     */
    public void login(LoginResponse body) {
        login(body, false);
    }

    /**
     * Logs in; keepLocalSetting keeps this device's language, colour and chart settings.
     */
    public void login(LoginResponse body, boolean keepLocalSetting) {
        if (body == null) {
            return;
        }
        UserInfo userInfo = SingleManager.getUserInfo();
        userInfo.applyLogin(body, keepLocalSetting);
        remember(userInfo);
        RxBus bus = SingleManager.getRxBus();
        if (bus != null) {
            bus.post(new UserChangeEvent());
        }
        userInfo.notifyChange();
    }

    /**
     * The accounts logged in on this device, the latest first.
     */
    public List<UserInfo> getLoginUsers() {
        String json = prefs().getString(KEY_LOGIN_USERS);
        List<UserInfo> users = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                users = new Gson().fromJson(json, new TypeToken<List<UserInfo>>() { }.getType());
            } catch (RuntimeException e) {
                users = null;
            }
        }
        return users == null ? new ArrayList<>() : users;
    }

    /**
     * Forgets a stored account.
     */
    public void delete(UserInfo user) {
        if (user == null) {
            return;
        }
        List<UserInfo> users = getLoginUsers();
        if (removeSame(users, user)) {
            saveUsers(users);
        }
    }

    /**
     * Stores the user's current state in place of its older entry.
     */
    void remember(UserInfo user) {
        if (user.getUuid() == 0) {
            return;
        }
        List<UserInfo> users = getLoginUsers();
        removeSame(users, user);
        users.add(0, user);
        saveUsers(users);
    }

    private static boolean removeSame(List<UserInfo> users, UserInfo user) {
        boolean removed = false;
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getUuid() == user.getUuid()) {
                users.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private void saveUsers(List<UserInfo> users) {
        prefs().saveString(KEY_LOGIN_USERS, new Gson().toJson(users));
    }

    private static SharedPrefsTools prefs() {
        return new SharedPrefsTools(UserInfo.PREFS_FILE);
    }
}
