package com.fentalor.stock.module.quote.api.bean;

/** The answer to an application: its id and status (20: the server's message is shown first). */
public class ApplyIpoResult {

    private String applyId;
    private int status;

    public String getApplyId() { return applyId; }
    public int getStatus() { return status; }
}
