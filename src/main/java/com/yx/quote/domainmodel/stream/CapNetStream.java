/*
 * Fetches the minute-by-minute net inflow of one security at a given level: query posts the id and
 * level to the capNet service, and parse reads the answer's "list" array into CapNetData items.
 */
package com.yx.quote.domainmodel.stream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.quote.data.CapNetData;
import com.yx.quote.domainmodel.model.secu.SecuID;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * A security's net capital inflow through the day, minute by minute.
 */
public class CapNetStream extends SubscribableStream {

    private final SecuID secu;
    private final int level;
    private volatile List<CapNetData> datas;

    public CapNetStream(SecuID secu, int level) {
        this.secu = secu;
        this.level = level;
    }

    public SecuID getSecu() {
        return secu;
    }

    public List<CapNetData> getDatas() {
        return datas;
    }

    /**
     * Lets a caller replace the points outside a query; the next parse overwrites them.
     */
    public void setDatas(List<CapNetData> datas) {
        this.datas = datas;
    }

    @Override
    public Observable<JsonObject> query(QuoteHttpLoader loader) {
        JsonObject body = new JsonObject();
        body.addProperty("id", secu.getId());
        body.addProperty("level", level);
        return loader.getService().capNet(body);
    }

    @Override
    protected void parse(JsonElement json, Gson gson) {
        // The answer must be a JSON object; a missing "list" member leaves datas null.
        datas = gson.fromJson(json.getAsJsonObject().get("list"), new TypeToken<List<CapNetData>>() { }.getType());
    }
}
