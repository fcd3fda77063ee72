package com.yx.basic.model.http.api.user.response;

/**
 * The quote token that lets a guest see BMP (delayed snapshot) quotes.
 */
public class BMPTokenResp {

    private String userQuotaInfo;

    public String getUserQuotaInfo() {
        return userQuotaInfo;
    }
}
