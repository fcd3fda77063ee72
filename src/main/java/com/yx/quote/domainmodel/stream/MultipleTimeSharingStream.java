/*
 * Fetches the intraday points of several securities in one call: query sends every stock's id in
 * the order given, with the level and the permission field inherited from the base stream, and
 * parse stores the answer's "map" object as lists of points keyed by stock id.
 */
package com.yx.quote.domainmodel.stream;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;

/**
 * The intraday (time-sharing) points of several securities, keyed by stock id.
 */
public class MultipleTimeSharingStream extends SubscribableStream {

    private final List<Stock> stocks;
    private final int level;
    private volatile Map<String, List<TimeSharingData>> dataInfos;

    public MultipleTimeSharingStream(Collection<Stock> stocks, int level, int permission) {
        // A null collection becomes an empty list; the copy keeps later changes to the caller's
        // collection out of the ids sent.
        this.stocks = stocks == null ? new ArrayList<>() : new ArrayList<>(stocks);
        this.level = level;
        this.permission = permission;
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    public Map<String, List<TimeSharingData>> getDataInfos() {
        return dataInfos;
    }

    @Override
    public Observable<JsonObject> query(QuoteHttpLoader loader) {
        JsonObject body = new JsonObject();
        JsonArray ids = new JsonArray();
        for (Stock stock : stocks) {
            ids.add(stock.getId());
        }
        body.add("ids", ids);
        body.addProperty("level", level);
        body.addProperty("permission", permission);
        return loader.getService().timeSharing(body);
    }

    @Override
    protected void parse(JsonElement data, Gson gson) {
        // A LinkedHashMap keeps the keys in the order the answer lists them; a missing "map"
        // member leaves dataInfos null.
        dataInfos = gson.fromJson(data.getAsJsonObject().get("map"),
                new TypeToken<java.util.LinkedHashMap<String, List<TimeSharingData>>>() { }.getType());
    }
}
