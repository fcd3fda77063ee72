package com.tencent.cos.xml.model;

/**
 * Stands in for the Tencent COS SDK's result (the SDK is not served): the HTTP status, the object's
 * URL and its ETag (quoted hex MD5).
 */
public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;
    public String eTag;
}
