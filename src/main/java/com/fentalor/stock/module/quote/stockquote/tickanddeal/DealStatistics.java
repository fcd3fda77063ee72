package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import java.util.List;

/**
 * Deal statistics of a stock for one trading day and session: per price level the buy, sell
 * and neutral volume, and (US) per exchange the volume and its share (%).
 */
public class DealStatistics {
    public int priceBase;
    public long totalVolume;
    public List<PriceLevel> prices;
    public List<ExchangeShare> exchanges;

    public static class PriceLevel {
        public double price;
        public long buy;
        public long sell;
        public long neutral;
    }

    public static class ExchangeShare {
        public String exchange;
        public long volume;
        public double ratio;
    }
}
