/*
 * Fetches one security's capital flow: query sends the security's id to the loader's capFlow
 * service, and parse turns the answer into a CapFlowData that getData then returns.
 */
package com.yx.quote.domainmodel.stream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.quote.data.CapFlowData;
import com.yx.quote.domainmodel.model.secu.SecuID;

import io.reactivex.rxjava3.core.Observable;

/**
 * A security's capital flow of the day.
 */
public class CapFlowStream extends SubscribableStream {

    private final SecuID secu;
    /**
     * Volatile so a thread reading getData sees the object the last parse stored; null until then.
     */
    private volatile CapFlowData data;

    public CapFlowStream(SecuID secu) {
        this.secu = secu;
    }

    public CapFlowData getData() {
        return data;
    }

    @Override
    public Observable<JsonObject> query(QuoteHttpLoader loader) {
        JsonObject body = new JsonObject();
        body.addProperty("id", secu.getId());
        return loader.getService().capFlow(body);
    }

    @Override
    protected void parse(JsonElement json, Gson gson) {
        data = gson.fromJson(json, CapFlowData.class);
    }
}
