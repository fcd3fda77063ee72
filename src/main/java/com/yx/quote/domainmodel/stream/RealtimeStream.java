/*
 * Fetches quotes of a list of securities: query sends their ids with the level, delay flag and
 * inherited permission to the realtime service, and parse stores the answer's "list" as QuoteInfo
 * items. single wraps one pushed quote in a new stream with the same settings.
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
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * Realtime quotes of some securities at a quote level and permission; infos come back in the
 * order asked.
 */
public class RealtimeStream extends SubscribableStream {

    private final List<Stock> stocks;
    private final int level;
    private final boolean delay;
    private volatile List<QuoteInfo> infos;

    public RealtimeStream(Collection<Stock> stocks, int level, boolean delay, int permission) {
        // A null collection becomes empty; copying keeps the ids sent fixed after construction.
        this.stocks = stocks == null ? new ArrayList<>() : new ArrayList<>(stocks);
        this.level = level;
        this.delay = delay;
        this.permission = permission;
    }

    public List<Stock> getStocks() {
        return stocks;
    }

    public int getLevel() {
        return level;
    }

    public List<QuoteInfo> getInfos() {
        return infos;
    }

    /** The first quote, or null. */
    public QuoteInfo getSingleInfo() {
        // Reading the volatile field once makes the empty check and get(0) see the same list.
        List<QuoteInfo> list = infos;
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** A push of one quote of this stream (what a watcher of one row receives). */
    public RealtimeStream single(QuoteInfo info) {
        // The new stream has the pushed quote's stock as its only security and this stream's
        // level, delay and permission; info must not be null.
        RealtimeStream one = new RealtimeStream(Collections.singletonList(info.getStock()), level, delay, permission);
        one.infos = Collections.singletonList(info);
        one.markAnswered(SOURCE_PUSH);
        return one;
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
        body.addProperty("delay", delay);
        body.addProperty("permission", permission);
        return loader.getService().realtime(body);
    }

    @Override
    protected void parse(JsonElement data, Gson gson) {
        // A null or JSON-null answer keeps the quotes from the last parse instead of clearing
        // them.
        if (data == null || data.isJsonNull()) {
            return;
        }
        List<QuoteInfo> list = gson.fromJson(data.getAsJsonObject().get("list"), new TypeToken<List<QuoteInfo>>() { }.getType());
        // A missing "list" member gives an empty list, so after a parse that gets this far infos
        // is never null.
        infos = list == null ? new ArrayList<>() : list;
    }
}
