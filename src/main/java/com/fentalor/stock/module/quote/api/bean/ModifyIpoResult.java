package com.fentalor.stock.module.quote.api.bean;

/** The answer to a modified application: its id and status (20: the server's message is shown first). */
public class ModifyIpoResult {

    private String applyId;
    private int status;

    public String getApplyId() { return applyId; }
    public int getStatus() { return status; }
}
