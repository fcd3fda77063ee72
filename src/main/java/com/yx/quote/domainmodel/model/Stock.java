package com.yx.quote.domainmodel.model;

/**
 * A security: its market ("hk", "us", "sh", ...), code and name; the id is market + code.
 */
public class Stock {

    private String market;
    private String code;
    private String name;

    public static Stock newStock(String market, String code, String name) {
        Stock stock = new Stock();
        stock.market = market;
        stock.code = code;
        stock.name = name;
        return stock;
    }

    public String getId() {
        return market + code;
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * A US stock option (market "usoption").
     */
    public boolean isUSStockOpt() {
        return "usoption".equals(market);
    }
}
