package com.fentalor.stock.module.trade.api.response;

/**
 * One system config entry: its content, and for the home grid config the recommended
 * operation keys (comma-separated).
 */
public class SystemConfigResponse {

    private String key;
    private String content;
    private String recommendKeys;

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public String getRecommendKeys() {
        return recommendKeys;
    }
}
