package com.fentalor.stock.module.trade.api.response;

/**
 * The default watch list of a new user: comma-separated codes per market (null when none).
 */
public class DefaultWatchListResponse {

    private String hk;
    private String us;
    private String fund;

    public String getHk() {
        return hk;
    }

    public String getUs() {
        return us;
    }

    public String getFund() {
        return fund;
    }
}
