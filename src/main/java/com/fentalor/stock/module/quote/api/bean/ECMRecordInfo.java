package com.fentalor.stock.module.quote.api.bean;

import java.io.Serializable;

/** A user's international (ECM) order: its IPO, apply id, typed amount and the total it holds. */
public class ECMRecordInfo implements Serializable {

    private String ipoId;
    private String applyId;
    private String subMoney;
    private double totalAmount;

    public String getIpoId() { return ipoId; }
    public String getApplyId() { return applyId; }
    public String getSubMoney() { return subMoney; }
    public void setSubMoney(String subMoney) { this.subMoney = subMoney; }
    public double getTotalAmount() { return totalAmount; }
}
