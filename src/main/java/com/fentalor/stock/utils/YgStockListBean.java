/*
 * Read-only holder: the list and each Stock's market and symbol have getters but no setters, and
 * getList returns null until the field is filled.
 */
package com.fentalor.stock.utils;

import java.util.List;

/**
 * The smart-picks stock list.
 */
public class YgStockListBean {

    private List<Stock> list;

    public List<Stock> getList() {
        return list;
    }

    /**
     * One picked stock.
     */
    public static class Stock {
        private String market;
        private String symbol;

        public String getMarket() {
            return market;
        }

        public String getSymbol() {
            return symbol;
        }
    }
}
