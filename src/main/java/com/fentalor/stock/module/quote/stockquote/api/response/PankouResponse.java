package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/** A stock's order book (best first) and, at HK level 2, the broker queue of the best bid and ask. */
public class PankouResponse {

    public int priceBase;
    public List<Level> bids;
    public List<Level> asks;
    public List<String> bidBrokers;
    public List<String> askBrokers;

    public static class Level {
        public double price;
        public long volume;
        public int count;
    }
}
