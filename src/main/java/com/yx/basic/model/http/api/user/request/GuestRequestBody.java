package com.yx.basic.model.http.api.user.request;

import com.yx.basic.utils.SharedPrefsUtils;

import java.util.UUID;

/**
 * Asks for a guest identity: names this install by a random id made once and kept in prefs.
 */
public class GuestRequestBody {

    private static final String KEY_DEVICE_ID = "key_guest_device_id";

    private final String deviceId;

    public GuestRequestBody() {
        String id = SharedPrefsUtils.getTools().getString(KEY_DEVICE_ID);
        if (id == null) {
            id = UUID.randomUUID().toString();
            SharedPrefsUtils.getTools().saveString(KEY_DEVICE_ID, id);
        }
        deviceId = id;
    }
}
