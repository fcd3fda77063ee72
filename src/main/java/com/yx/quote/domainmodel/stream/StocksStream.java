/*
 * Searches securities: the constructor fixes the keyword, page, sort and filter arrays, query
 * writes them all plus excludeNotSHSC into one body for the search service, and parse stores the
 * matched page of stocks with the total count of matches. Unlike the other streams here it extends
 * DomainModelStream.
 */
package com.yx.quote.domainmodel.stream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * A security search: by code or name (keyword), a page (from, count), and market and type
 * filters; each filter left null does not filter. excludeNotSHSC 1 drops A-shares outside the
 * Stock Connect.
 */
public class StocksStream extends DomainModelStream {

    private final String keyword;
    private final int from;
    private final int count;
    /**
     * The filter arrays are kept as given, not copied, so a caller changing one after construction
     * changes what later queries send.
     */
    private final String[] markets;
    private final String[] excludeMarkets;
    private final int[] type1s;
    private final int[] type2s;
    private final int[] type3s;
    private final int sort;
    private final int[] excludeType1s;
    private final int[] excludeType2s;
    private final int[] excludeType3s;
    /**
     * The only parameter that is not final: setExcludeNotSHSC must be called before query to take
     * effect, since query reads it when it builds the body; it starts at 0.
     */
    private int excludeNotSHSC;
    private volatile List<Stock> stocks;
    private volatile int total;

    public StocksStream(String keyword, int from, int count, String[] markets, String[] excludeMarkets,
                        int[] type1s, int[] type2s, int[] type3s, int sort, int[] excludeType1s,
                        int[] excludeType2s, int[] excludeType3s) {
        this.keyword = keyword;
        this.from = from;
        this.count = count;
        this.markets = markets;
        this.excludeMarkets = excludeMarkets;
        this.type1s = type1s;
        this.type2s = type2s;
        this.type3s = type3s;
        this.sort = sort;
        this.excludeType1s = excludeType1s;
        this.excludeType2s = excludeType2s;
        this.excludeType3s = excludeType3s;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    public int getTotal() {
        return total;
    }

    public int getExcludeNotSHSC() {
        return excludeNotSHSC;
    }

    public void setExcludeNotSHSC(int excludeNotSHSC) {
        this.excludeNotSHSC = excludeNotSHSC;
    }

    @Override
    public Observable<JsonObject> query(QuoteHttpLoader loader) {
        Gson gson = new Gson();
        JsonObject body = new JsonObject();
        body.addProperty("keyword", keyword);
        body.addProperty("from", from);
        body.addProperty("count", count);
        // Gson turns a null array into JSON null, which is how a filter left out reaches the
        // service; an empty array is sent as [].
        body.add("markets", gson.toJsonTree(markets));
        body.add("excludeMarkets", gson.toJsonTree(excludeMarkets));
        body.add("type1s", gson.toJsonTree(type1s));
        body.add("type2s", gson.toJsonTree(type2s));
        body.add("type3s", gson.toJsonTree(type3s));
        body.addProperty("sort", sort);
        body.add("excludeType1s", gson.toJsonTree(excludeType1s));
        body.add("excludeType2s", gson.toJsonTree(excludeType2s));
        body.add("excludeType3s", gson.toJsonTree(excludeType3s));
        body.addProperty("excludeNotSHSC", excludeNotSHSC);
        return loader.getService().search(body);
    }

    @Override
    protected void parse(JsonElement data, Gson gson) {
        JsonObject object = data.getAsJsonObject();
        // total counts every match while list holds only the page from from to from + count; for
        // example from 20 and count 20 with 57 matches gives total 57 and at most 20 stocks.
        total = object.get("total").getAsInt();
        stocks = gson.fromJson(object.get("list"), new TypeToken<List<Stock>>() { }.getType());
    }
}
