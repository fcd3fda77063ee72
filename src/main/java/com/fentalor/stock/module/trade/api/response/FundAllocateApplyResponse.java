package com.fentalor.stock.module.trade.api.response;

import java.io.Serializable;

/** The accepted transfer: its id, amount, currency, both accounts, status and time. */
public class FundAllocateApplyResponse implements Serializable {
    public String applyId;
    public String amount;
    public String currency;
    public String outAccountNo;
    public String inAccountNo;
    public int status;
    public String applyTime;
}
