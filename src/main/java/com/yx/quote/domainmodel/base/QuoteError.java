package com.yx.quote.domainmodel.base;

/**
 * Why a stream failed: the quote service's error code (or -1 when it was not reached) and text.
 */
public class QuoteError {

    public static final int CODE_NETWORK = -1;

    private final int errorCode;
    private final String msg;

    public QuoteError(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "QuoteError{" + errorCode + ", " + msg + "}";
    }
}
