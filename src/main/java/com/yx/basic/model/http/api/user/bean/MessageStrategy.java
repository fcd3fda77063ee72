package com.yx.basic.model.http.api.user.bean;

/**
 * How a notice bar message behaves: clickClose 1 closes it on click; clickResult 2 shows the
 * content in a dialog, 3 opens jumpPageUrl.
 */
public class MessageStrategy {

    public static final int DEFAULT_MAX_LINE = 1;

    private int clickClose;
    private int clickResult;
    private int maxLine = DEFAULT_MAX_LINE;
    private String jumpPageUrl;
    private String content;

    public int getClickClose() {
        return clickClose;
    }

    public void setClickClose(int clickClose) {
        this.clickClose = clickClose;
    }

    public int getClickResult() {
        return clickResult;
    }

    public void setClickResult(int clickResult) {
        this.clickResult = clickResult;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    public String getJumpPageUrl() {
        return jumpPageUrl;
    }

    public void setJumpPageUrl(String jumpPageUrl) {
        this.jumpPageUrl = jumpPageUrl;
    }

    public String getContent() {
        return content;
    }
}
