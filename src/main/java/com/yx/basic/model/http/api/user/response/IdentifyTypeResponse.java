package com.yx.basic.model.http.api.user.response;

/**
 * How the user proves who they are before a trade password is reset (the ID document type).
 */
public class IdentifyTypeResponse {

    private int identifyType;

    public int getIdentifyType() {
        return identifyType;
    }
}
