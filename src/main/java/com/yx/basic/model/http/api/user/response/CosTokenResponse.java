package com.yx.basic.model.http.api.user.response;

/**
 * A temporary file-storage credential (read by Gson from the Base64 JSON the credential call
 * answers): key pair, session token and its validity in seconds since the epoch.
 */
public class CosTokenResponse {
    private String tmpSecretId;
    private String tmpSecretKey;
    private String sessionToken;
    private long startTime;
    private long expiredTime;

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }
}
