/*
 * Adapts one temporary credential from the server to the COS SDK's credential provider interface.
 * Each getter reads the matching field of the CosTokenResponse given at construction, at the
 * moment the SDK asks for it.
 */
package com.yx.basic.utils.cos;

import com.tencent.cos.xml.auth.QCloudCredentialProvider;
import com.yx.basic.model.http.api.user.response.CosTokenResponse;

/**
 * The credential of a CosXmlService, from the server's temporary credential.
 */
public class TenCloudCredentialProvider implements QCloudCredentialProvider {

    /**
     * Set once in the constructor; the provider never replaces it.
     */
    private final CosTokenResponse token;

    public TenCloudCredentialProvider(CosTokenResponse token) {
        this.token = token;
    }

    @Override
    public String getSecretId() {
        return token.getTmpSecretId();
    }

    @Override
    public String getSecretKey() {
        return token.getTmpSecretKey();
    }

    @Override
    public String getSessionToken() {
        return token.getSessionToken();
    }

    @Override
    public long getExpiredTime() {
        return token.getExpiredTime();
    }
}
