package com.fentalor.stock.module.trade.api.response;

/**
 * A security that is a virtual-asset derivative (its orders carry a risk alert).
 */
public class VADerivativeResponse {

    private String market;
    private String symbol;

    public String getMarket() {
        return market;
    }

    public String getSymbol() {
        return symbol;
    }
}
