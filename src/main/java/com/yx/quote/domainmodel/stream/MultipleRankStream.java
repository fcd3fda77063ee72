package com.yx.quote.domainmodel.stream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yx.quote.conduct.http.QuoteHttpLoader;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/**
 * Several rank lists in one call (a screen's tag names it); the answer replaces the rank infos
 * with the filled ones, in the order asked.
 */
public class MultipleRankStream extends SubscribableStream {

    private final String tag;
    private final List<RankInfo> asked;
    private volatile List<RankInfo> rankInfoList;

    public MultipleRankStream(String tag, List<RankInfo> rankInfos) {
        this.tag = tag;
        this.asked = rankInfos == null ? new ArrayList<>() : new ArrayList<>(rankInfos);
    }

    public String getTag() {
        return tag;
    }

    public List<RankInfo> getRankInfoList() {
        return rankInfoList;
    }

    /** The first rank list, or null. */
    public RankInfo getSingleRank() {
        List<RankInfo> list = rankInfoList;
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The quotes of the first rank list, or null. */
    public List<QuoteInfo> getSingleRankInfo() {
        RankInfo rank = getSingleRank();
        return rank == null ? null : rank.getDatas();
    }

    @Override
    public Observable<JsonObject> query(QuoteHttpLoader loader) {
        JsonObject body = new JsonObject();
        body.addProperty("tag", tag);
        body.add("ranks", new Gson().toJsonTree(asked));
        return loader.getService().rank(body);
    }

    @Override
    protected void parse(JsonElement data, Gson gson) {
        rankInfoList = gson.fromJson(data.getAsJsonObject().get("list"), new TypeToken<List<RankInfo>>() { }.getType());
    }
}
