package com.fentalor.stock.module.trade.api.request;

/** A new order: side "B" or "S", type such as "LMT", price and quantity; a condition order also its conditionType. */
public class EntrustOrderRequest {
    public String market;
    public String symbol;
    public String symbolName;
    public String entrustSide;
    public String entrustType;
    public double entrustPrice;
    public double entrustQty;
    public String conditionType;
}
