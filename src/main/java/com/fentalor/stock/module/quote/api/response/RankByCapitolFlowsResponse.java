package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * A page of stocks ranked by Stock Connect net flow; the numbers are scaled integers
 * (value x 10^priceBase).
 */
public class RankByCapitolFlowsResponse {
    public int priceBase;
    public List<RecordsBean> records;

    public static class RecordsBean {
        public String name;
        public String code;
        public String market;
        /** Net shares bought. */
        public double volume;
        /** Net amount bought. */
        public double amount;
        /** Net amount as a percent of the traded amount. */
        public double ratio;
    }

    /** The "no more" row after the last page. */
    public static class NoMoreItem {
    }
}
