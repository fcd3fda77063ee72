/*
 * Fetches an underlying's option chain: the constructor fixes every request parameter, query sends
 * them with the underlying's id to the optionChain service, and parse fills the call and put lists
 * from the answer's "call" and "put" arrays.
 */
package com.yx.quote.domainmodel.stream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.data.OptionChainData;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * An underlying's option chain at one maturity (yyyyMMdd), as calls and puts sorted by strike.
 * optionType 2 asks the count strikes nearest the price, 0 the count strikes from the price up
 * (count 0: all); periodType picks the maturity kind (0 all, 1 monthly, 2 weekly).
 */
public class OptionChainStream extends SubscribableStream {

    private final Stock stock;
    private final long maturityDate;
    private final double price;
    private final int count;
    private final int optionType;
    private final int periodType;
    /**
     * Volatile so readers on other threads see the lists the last parse stored; each is null
     * before the first answer.
     */
    private volatile List<OptionChainData> call;
    private volatile List<OptionChainData> put;

    /**
     * All six values are final, so a different maturity or strike window needs a new stream.
     */
    public OptionChainStream(Stock stock, long maturityDate, double price, int count, int optionType, int periodType) {
        this.stock = stock;
        this.maturityDate = maturityDate;
        this.price = price;
        this.count = count;
        this.optionType = optionType;
        this.periodType = periodType;
    }

    public Stock getStock() {
        return stock;
    }

    public List<OptionChainData> getCall() {
        return call;
    }

    public List<OptionChainData> getPut() {
        return put;
    }

    @Override
    public Observable<JsonObject> query(QuoteHttpLoader loader) {
        JsonObject body = new JsonObject();
        body.addProperty("id", stock.getId());
        body.addProperty("maturityDate", maturityDate);
        // price goes as a JSON number; with optionType 2 and count 5 the service is asked for the
        // five strikes nearest it.
        body.addProperty("price", price);
        body.addProperty("count", count);
        body.addProperty("optionType", optionType);
        body.addProperty("periodType", periodType);
        return loader.getService().optionChain(body);
    }

    @Override
    protected void parse(JsonElement data, Gson gson) {
        // Both lists are read from one answer object; a side the answer lacks leaves that list
        // null rather than empty.
        JsonObject object = data.getAsJsonObject();
        call = gson.fromJson(object.get("call"), new TypeToken<List<OptionChainData>>() { }.getType());
        put = gson.fromJson(object.get("put"), new TypeToken<List<OptionChainData>>() { }.getType());
    }
}
