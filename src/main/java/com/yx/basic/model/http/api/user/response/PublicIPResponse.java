package com.yx.basic.model.http.api.user.response;

/**
 * The caller's address as the server sees it.
 */
public class PublicIPResponse {

    private String ip;

    public String getIp() {
        return ip;
    }
}
