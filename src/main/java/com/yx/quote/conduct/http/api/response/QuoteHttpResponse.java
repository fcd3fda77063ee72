package com.yx.quote.conduct.http.api.response;

/**
 * The quote service's answer envelope (code 0 = done).
 */
public class QuoteHttpResponse {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
