package com.tencent.cos.xml;

import com.yx.basic.DomainManager;

/**
 * Stands in for the Tencent COS SDK's service config (the SDK is not served): an app id and a
 * region. Objects live on the stand-in server at {@code <server.url>cos/<bucket>/<key>}; names of
 * the form {@code <bucket>.cos.<region>.myqcloud.com/<key>} are only parsed, never called.
 */
public class CosXmlServiceConfig {

    /** The backend domain (settings.properties) whose base URL stores the objects. */
    public static final String DOMAIN = "cos";

    private final String appid;
    private final String region;
    private final boolean https;
    private final boolean debuggable;

    private CosXmlServiceConfig(Builder builder) {
        this.appid = builder.appid;
        this.region = builder.region;
        this.https = builder.https;
        this.debuggable = builder.debuggable;
    }

    public String getAppid() {
        return appid;
    }

    public String getRegion() {
        return region;
    }

    public boolean isHttps() {
        return https;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    /** The part of an object name between the bucket and the key. */
    public String getEndpointSuffix() {
        return "cos." + region + ".myqcloud.com";
    }

    /** The URL of an object on the stand-in. */
    public String getUrlPath(String bucket, String cosPath) {
        String base = DomainManager.getBaseUrl(DOMAIN);
        if (!base.endsWith("/")) {
            base += "/";
        }
        return base + "cos/" + bucket + "/" + (cosPath == null ? "" : cosPath.replaceAll("^/+", ""));
    }

    public static class Builder {
        private String appid;
        private String region;
        private boolean https;
        private boolean debuggable;

        public Builder setAppidAndRegion(String appid, String region) {
            this.appid = appid;
            this.region = region;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
