package com.fentalor.stock.module.trade.api.response;

/** What an order of one stock can be at a price: the most to buy with the free cash and to sell. */
public class TradeQuantityResponse {
    public String market;
    public String symbol;
    public String currency;
    public double cash;
    public double maxBuyQty;
    public double maxSellQty;
}
