package com.tencent.cos.xml.exception;

/**
 * Stands in for the Tencent COS SDK's server-side error (the SDK is not served): the storage
 * answered with an error status.
 */
public class CosXmlServiceException extends Exception {
    private final int statusCode;

    public CosXmlServiceException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
