package com.tencent.cos.xml.exception;

/**
 * Stands in for the Tencent COS SDK's client-side error (the SDK is not served): the request could
 * not be made or its file not read or written.
 */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }

    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
