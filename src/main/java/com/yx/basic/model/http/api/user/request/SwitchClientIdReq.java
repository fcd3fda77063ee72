package com.yx.basic.model.http.api.user.request;

/**
 * Switches the logged-in user to another client (trading identity) of the same login.
 */
public class SwitchClientIdReq {

    private final String clientId;
    private final String clientName;

    public SwitchClientIdReq(String clientId, String clientName) {
        this.clientId = clientId;
        this.clientName = clientName;
    }
}
