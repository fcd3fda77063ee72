package com.fentalor.stock.module.trade.api.response;

/** The trading facts of the stock on the order screen: its market, code, name and currency. */
public class StockTradeInfo {
    public String market;
    public String symbol;
    public String symbolName;
    public String currency;
}
