/*
 * Holds one market page's index stocks together with their quotes and trends, which are stored by
 * stock id. Subclasses feed updates through putQuote and putTrend, and readers look them up with a
 * Stock.
 */
package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The index cards at the top of a market page: the market's index stocks with their latest
 * quote and intraday trend, shown a page of cards at a time.
 */
public class IndexCards extends MarketItem {
    protected final List<Stock> stocks = new ArrayList<>();
    private final Map<String, QuoteInfo> quotes = new HashMap<>();
    private final Map<String, TrendData> trends = new HashMap<>();
    protected int pageIndex;
    /**
     * Three cards a page unless a subclass changes it.
     */
    protected int pageSize = 3;

    /**
     * "hk" adds HSI and "hs" adds the composite index under market "sh"; any other market leaves
     * the list empty.
     */
    IndexCards(String market) {
        if ("hk".equals(market)) {
            stocks.add(Stock.newStock("hk", "HSI", "Hang Seng Index"));
        } else if ("hs".equals(market)) {
            stocks.add(Stock.newStock("sh", "000001", "SSE Composite Index"));
        }
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    /**
     * Null until a quote for that stock's id has been put.
     */
    public QuoteInfo getQuote(Stock stock) {
        return quotes.get(stock.getId());
    }

    public TrendData getTrend(Stock stock) {
        return trends.get(stock.getId());
    }

    protected void putQuote(QuoteInfo quote) {
        // Quotes with no stock have no key and are dropped.
        if (quote != null && quote.getStock() != null) {
            quotes.put(quote.getStock().getId(), quote);
        }
    }

    protected void putTrend(TrendData trend, String id) {
        // Keyed by the caller's id, and a null trend is stored as it is.
        trends.put(id, trend);
    }

    public void setPageIndex(Integer pageIndex) {
        // A null index goes back to the first page, 0.
        this.pageIndex = pageIndex == null ? 0 : pageIndex;
    }
}
