package com.fentalor.stock.module.trade.api.request;

/** A new trigger, price and quantity for a condition order (the order screen's modify dialog). */
public class ModifyConditionOrderRequest {
    public long orderId;
    public String conditionType;
    public double triggerPrice;
    public double entrustPrice;
    public double entrustQty;
}
