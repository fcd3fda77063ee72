package com.yx.quote.domainmodel.model.quote.data.secu;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A derivative's terms: its underlying security's quote (relative_stock_data), strike or call
 * price, conversion ratio and maturity date (yyyyMMdd).
 */
public class StockData {

    private QuoteInfo relative_stock_data;
    private double strike_price;
    private double conversion_ratio;
    private String maturity_date;

    public QuoteInfo getRelative_stock_data() {
        return relative_stock_data;
    }

    public double getStrike_price() {
        return strike_price;
    }

    public double getConversion_ratio() {
        return conversion_ratio;
    }

    public String getMaturity_date() {
        return maturity_date;
    }
}
