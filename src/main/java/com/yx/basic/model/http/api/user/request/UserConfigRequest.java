package com.yx.basic.model.http.api.user.request;

/**
 * The user's display settings kept by the server: language, rise/fall colours and chart type.
 */
public class UserConfigRequest {

    private int languageHk;
    private int lineColorHk;
    private int quoteChartHk;

    public void setLanguageHk(int languageHk) {
        this.languageHk = languageHk;
    }

    public int getLineColorHk() {
        return lineColorHk;
    }

    public void setLineColorHk(int lineColorHk) {
        this.lineColorHk = lineColorHk;
    }

    public void setQuoteChartHk(int quoteChartHk) {
        this.quoteChartHk = quoteChartHk;
    }
}
