package com.fentalor.stock.module.quote.stockquote.api.response;

/**
 * What every statement has: its currency and the end date of its period
 * ("yyyy-MM-dd HH:mm:ss").
 */
public class BaseFinance {
    private String endDate;
    private String currencyName;
    private int currencyType;

    public String getEndDate() {
        return endDate;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public int getCurrencyType() {
        return currencyType;
    }
}
