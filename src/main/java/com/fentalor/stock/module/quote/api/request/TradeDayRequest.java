package com.fentalor.stock.module.quote.api.request;

/**
 * The recent trade days of a market; settleDays (2 for hk, T+2) more days are included.
 */
public class TradeDayRequest {
    public final String market;
    public final int settleDays;

    public TradeDayRequest(String market, int settleDays) {
        this.market = market;
        this.settleDays = settleDays;
    }
}
