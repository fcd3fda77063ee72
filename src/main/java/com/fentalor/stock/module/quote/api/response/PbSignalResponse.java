/*
 * Each signal keeps its side as the raw string sent, and isBull turns it into a flag; strength
 * orders the list.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/** Bull/bear signals: per underlying, which side's derivatives took in more, strongest first. */
public class PbSignalResponse {

    private List<Signal> list;

    public List<Signal> getList() { return list; }

    public static class Signal {
        private String market;
        private String symbol;
        private String name;
        private String signal;
        private double strength;

        public String getMarket() { return market; }
        public String getSymbol() { return symbol; }
        public String getName() { return name; }
        /**
         * Only the exact lowercase "bull" gives true; any other text, or a missing value, gives
         * false.
         */
        public boolean isBull() { return "bull".equals(signal); }
        public double getStrength() { return strength; }
    }
}
