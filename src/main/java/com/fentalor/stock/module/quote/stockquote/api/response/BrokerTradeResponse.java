package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/** The day's shares bought and sold by broker, largest net buyer first, and the day's volume. */
public class BrokerTradeResponse {

    public long total;
    public List<Row> list;

    public static class Row {
        public String name;
        public long buy;
        public long sell;
    }
}
