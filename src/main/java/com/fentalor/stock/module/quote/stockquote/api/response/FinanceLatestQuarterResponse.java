package com.fentalor.stock.module.quote.stockquote.api.response;

/**
 * The period of a stock's latest statements: "4" annual, "2" interim, "1"/"3" quarterly.
 */
public class FinanceLatestQuarterResponse {
    private String fiscal_quarter;

    public String getFiscal_quarter() {
        return fiscal_quarter;
    }
}
