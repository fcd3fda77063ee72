package com.tencent.cos.xml.auth;

/**
 * Stands in for the Tencent COS SDK's credential provider (the SDK is not served): the temporary
 * key and session token that sign the requests of a CosXmlService.
 */
public interface QCloudCredentialProvider {
    String getSecretId();

    String getSecretKey();

    String getSessionToken();

    /** Seconds since the epoch after which the credential is no longer valid. */
    long getExpiredTime();
}
