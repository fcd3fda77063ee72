package com.tencent.cos.xml.model;

import com.tencent.cos.xml.exception.CosXmlClientException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the Tencent COS SDK's request (the SDK is not served): a bucket, an object key and
 * extra headers.
 */
public abstract class CosXmlRequest {

    protected final String bucket;
    protected final String cosPath;
    private final Map<String, String> headers = new LinkedHashMap<>();

    protected CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    /** Adds a header to the request (replacing one of that name); a blank name is refused. */
    public void setRequestHeaders(String key, String value, boolean isUrlEncoded) throws CosXmlClientException {
        if (key == null || key.trim().isEmpty()) {
            throw new CosXmlClientException("header name is empty");
        }
        headers.put(key, value);
    }

    public Map<String, String> getRequestHeaders() {
        return headers;
    }
}
