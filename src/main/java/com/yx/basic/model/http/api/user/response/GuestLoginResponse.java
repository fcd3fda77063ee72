package com.yx.basic.model.http.api.user.response;

/**
 * The guest identity the server gave.
 */
public class GuestLoginResponse {

    private long uuid;

    public long getUuid() {
        return uuid;
    }
}
