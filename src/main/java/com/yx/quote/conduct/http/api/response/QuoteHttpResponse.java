package com.yx.quote.conduct.http.api.response;

/**
 * The quote service's answer envelope (code 0 = done); data is the call's own answer type.
 */
public class QuoteHttpResponse {

    private int code;
    private String msg;
    private Object data;

    public QuoteHttpResponse() {
    }

    public QuoteHttpResponse(int code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
