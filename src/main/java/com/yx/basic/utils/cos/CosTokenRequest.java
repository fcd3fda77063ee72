package com.yx.basic.utils.cos;

/**
 * Body of the file credential call: the object path (or "dir/*") the credential is for, its
 * bucket and region.
 */
public class CosTokenRequest {
    private final String cosPath;
    private final String bucket;
    private final String region;

    public CosTokenRequest(String cosPath, String bucket, String region) {
        this.cosPath = cosPath;
        this.bucket = bucket;
        this.region = region;
    }
}
