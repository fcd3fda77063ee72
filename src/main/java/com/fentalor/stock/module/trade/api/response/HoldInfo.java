/*
 * Holds one position of an asset card as the server sends it, read by the account screens; nothing
 * here sets a field, so the getters only read back what was filled in from outside.
 */
package com.fentalor.stock.module.trade.api.response;

/** One holding: stock, quantities, cost and the values in the account's currency. */
public class HoldInfo {
    private String stockMarket;
    private String symbol;
    private String symbolName;
    /**
     * These are boxed, so each may be null when the response omits it; the card list shows null as
     * "--" and the account screen counts a null market value as 0.
     */
    private Double holdingBalance;
    private Double availableBalance;
    private Double costPrice;
    private Double lastPrice;
    private Double absMarketValueLocal;
    private Double todayProfitLocal;
    private Double holdingProfitLocal;

    public String getStockMarket() {
        return stockMarket;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getSymbolName() {
        return symbolName;
    }

    public Double getHoldingBalance() {
        return holdingBalance;
    }

    public Double getAvailableBalance() {
        return availableBalance;
    }

    public Double getCostPrice() {
        return costPrice;
    }

    public Double getLastPrice() {
        return lastPrice;
    }

    public Double getAbsMarketValueLocal() {
        return absMarketValueLocal;
    }

    public Double getTodayProfitLocal() {
        return todayProfitLocal;
    }

    public Double getHoldingProfitLocal() {
        return holdingProfitLocal;
    }
}
