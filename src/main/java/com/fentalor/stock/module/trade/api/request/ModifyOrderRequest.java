package com.fentalor.stock.module.trade.api.request;

/** A new price and quantity for an open order. */
public class ModifyOrderRequest {
    public long orderId;
    public double entrustPrice;
    public double entrustQty;
}
