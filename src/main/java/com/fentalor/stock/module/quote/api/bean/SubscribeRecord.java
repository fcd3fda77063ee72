/*
 * One parsed row of the subscription record list, read-only through its getters. Quantity, total
 * and fee are kept as strings, so any arithmetic on them needs parsing first; allottedQuantity
 * alone arrives as a number.
 */
package com.fentalor.stock.module.quote.api.bean;

/**
 * One row of the subscription records: the stock, the apply type's name, the status label (1
 * subscribing, 4 cancelled, 7 allotted, 9/10 not allotted), quantity, total and fee, and the allotment.
 */
public class SubscribeRecord {

    private String applyId;
    private String stockName;
    private String stockCode;
    private String listExchanges;
    private String applyTypeName;
    private int applyType;
    /**
     * Two codes, 9 and 10, stand for not allotted, so a test for that state must accept both.
     */
    private int labelCode;
    private String statusName;
    /**
     * A string, unlike allottedQuantity, so comparing the two needs a parse.
     */
    private String applyQuantity;
    private String totalAmount;
    private String fee;
    private int moneyType;
    private String publishTime;
    /**
     * A long, so it reads 0 when the response leaves it out.
     */
    private long allottedQuantity;
    private int xchannel;

    public String getApplyId() { return applyId; }
    public String getStockName() { return stockName; }
    public String getStockCode() { return stockCode; }
    public String getListExchanges() { return listExchanges; }
    public String getApplyTypeName() { return applyTypeName; }
    public int getApplyType() { return applyType; }
    public int getLabelCode() { return labelCode; }
    public String getStatusName() { return statusName; }
    public String getApplyQuantity() { return applyQuantity; }
    public String getTotalAmount() { return totalAmount; }
    public String getFee() { return fee; }
    public int getMoneyType() { return moneyType; }
    public String getPublishTime() { return publishTime; }
    public long getAllottedQuantity() { return allottedQuantity; }
    public int getXchannel() { return xchannel; }
}
