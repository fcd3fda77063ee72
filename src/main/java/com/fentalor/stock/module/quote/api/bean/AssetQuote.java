package com.fentalor.stock.module.quote.api.bean;

/**
 * The quote of a derivative's underlying: latestPrice is in units of 10^-priceBase, pctchng the
 * change in hundredths of a percent.
 */
public class AssetQuote {

    private String market;
    private String symbol;
    private String name;
    private int priceBase;
    private double latestPrice;
    private double pctchng;

    public String getMarket() { return market; }
    public String getSymbol() { return symbol; }
    public String getName() { return name; }
    public int getPriceBase() { return priceBase; }
    public double getLatestPrice() { return latestPrice; }
    public double getPctchng() { return pctchng; }
}
