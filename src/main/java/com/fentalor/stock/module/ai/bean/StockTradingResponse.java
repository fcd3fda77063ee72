package com.fentalor.stock.module.ai.bean;

/**
 * A stock's AI trading notes: the daily and the weekly one (either may be missing).
 */
public class StockTradingResponse {
    private NewsItem tradingDaily;
    private NewsItem tradingWeekly;

    public NewsItem getTradingDaily() {
        return tradingDaily;
    }

    public NewsItem getTradingWeekly() {
        return tradingWeekly;
    }
}
