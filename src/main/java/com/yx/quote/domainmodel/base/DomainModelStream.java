package com.yx.quote.domainmodel.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yx.quote.conduct.http.QuoteHttpLoader;

import io.reactivex.rxjava3.core.Observable;

/**
 * A quote request and its answer. QuoteManager fills it: the first answer is a request-sourced
 * one, each re-read on a watch's refresh timer a push-sourced one. A failed answer keeps its
 * error and is not successed.
 */
public abstract class DomainModelStream {

    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_REQUEST = 1;
    public static final int SOURCE_PUSH = 2;

    private volatile int source = SOURCE_NONE;
    private volatile boolean successed;
    private volatile QuoteError error;

    /** The permission level asked for (0 delayed, 1 BMP, 2 realtime). */
    protected int permission;

    /** True when this answer came from the quote service (a request or a re-read). */
    public boolean isDataSource() {
        return source != SOURCE_NONE;
    }

    public boolean isRequestSource() {
        return source == SOURCE_REQUEST;
    }

    public boolean isPushSource() {
        return source == SOURCE_PUSH;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public QuoteError getError() {
        return error;
    }

    public int getPermission() {
        return permission;
    }

    /** Marks this stream as answered from the given source. */
    public void setSource(int source) {
        this.source = source;
    }

    /** Takes the service's answer: data on code 0, otherwise the error. */
    public void onAnswer(JsonObject envelope, Gson gson) {
        int code = envelope.has("code") ? envelope.get("code").getAsInt() : QuoteError.CODE_NETWORK;
        if (code == 0) {
            parse(envelope.get("data"), gson);
            error = null;
            successed = true;
        } else {
            onFailure(new QuoteError(code, envelope.has("msg") ? envelope.get("msg").getAsString() : null));
        }
    }

    /** Marks this stream as a successful answer from the given source (its data set by the caller). */
    public void markAnswered(int source) {
        this.source = source;
        this.error = null;
        this.successed = true;
    }

    public void onFailure(QuoteError error) {
        this.error = error;
        this.successed = false;
    }

    /** The quote service call that answers this stream. */
    public abstract Observable<JsonObject> query(QuoteHttpLoader loader);

    /** Reads the answer's data into this stream. */
    protected abstract void parse(JsonElement data, Gson gson);
}
