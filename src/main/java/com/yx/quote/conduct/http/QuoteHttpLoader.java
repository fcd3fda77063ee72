/*
 * Declares the quote service's Retrofit endpoints and wraps two of them. Every endpoint posts with
 * the quote_center Domain-Name header. All but resetQuoteAuth take and return raw JsonObject
 * bodies, and callers read the data themselves. resetQuoteAuth is composed with
 * RxSchedulers.io_main. queryKLineDatas builds its body from string arguments, subscribes on an io
 * thread and turns the envelope into a QuoteHttpResponse. getService hands out the raw interface
 * for the other calls.
 */
package com.yx.quote.conduct.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The quote service's HTTP calls. Every call answers the {code, msg, data} envelope; the stream
 * calls hand it on as it is (the streams read their own data), K-lines come back typed.
 */
public class QuoteHttpLoader extends BaseLoader<QuoteHttpLoader.QuoteService> {

    /**
     * One Gson instance, shared by every K-line call, reads the data object.
     */
    private static final Gson GSON = new Gson();

    public interface QuoteService {
        @Headers("Domain-Name: quote_center")
        @POST("quote/api/auth/reset/v1")
        Observable<QuoteHttpResponse> resetQuoteAuth();

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/realtime/v1")
        Observable<JsonObject> realtime(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/search/v1")
        Observable<JsonObject> search(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/timesharing/v1")
        Observable<JsonObject> timeSharing(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/kline/v1")
        Observable<JsonObject> kline(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/rank/v1")
        Observable<JsonObject> rank(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/option-chain/v1")
        Observable<JsonObject> optionChain(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/option-maturity/v1")
        Observable<JsonObject> optionMaturities(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/capflow/v1")
        Observable<JsonObject> capFlow(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/capnet/v1")
        Observable<JsonObject> capNet(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/optstock/groups/v1")
        Observable<JsonObject> optGroups(@Body JsonObject body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/optstock/groups/save/v1")
        Observable<JsonObject> saveOptGroups(@Body JsonObject body);
    }

    /**
     * Makes the quote service take the user's quote permissions again (after they changed).
     */
    public Observable<QuoteHttpResponse> resetQuoteAuth() {
        // io_main is applied here, so callers do not pick threads for this call; queryKLineDatas
        // sets only subscribeOn and leaves observing to its caller.
        return mBaseServices.resetQuoteAuth().compose(RxSchedulers.io_main());
    }

    public QuoteService getService() {
        // Callers using the interface directly get unscheduled observables and choose their own
        // threads.
        return mBaseServices;
    }

    /**
     * A security's K-line bars: type "7" day, "8" week, "9" month; start the last date wanted
     * (yyyyMMdd, "0" for the latest); right the price adjustment; count how many bars. The
     * answer's data is a {@link KLineResponse}.
     */
    public Observable<QuoteHttpResponse> queryKLineDatas(Stock stock, String type, String start, String right,
                                                         String count, int permission) {
        JsonObject body = new JsonObject();
        body.addProperty("id", stock.getId());
        // The strings are parsed here, so a non-numeric type, start, right or count throws
        // NumberFormatException during the call itself, before any request exists. For example,
        // start "0" becomes 0L.
        body.addProperty("type", Integer.parseInt(type));
        body.addProperty("start", Long.parseLong(start));
        body.addProperty("right", Integer.parseInt(right));
        body.addProperty("count", Integer.parseInt(count));
        body.addProperty("permission", permission);
        return mBaseServices.kline(body)
                .map(envelope -> {
                    // When the envelope has no code field, get returns null and getAsInt throws,
                    // and subscribers receive that as an Rx error from map.
                    int code = envelope.get("code").getAsInt();
                    String msg = envelope.has("msg") ? envelope.get("msg").getAsString() : null;
                    // Data is parsed only for code 0 with an object-valued data field; otherwise
                    // data stays null. For example, {code:0, data:{...}} yields a KLineResponse,
                    // while {code:5, msg:"x"} yields code 5, msg "x" and null data.
                    KLineResponse data = code == 0 && envelope.has("data") && envelope.get("data").isJsonObject()
                            ? GSON.fromJson(envelope.get("data"), KLineResponse.class) : null;
                    return new QuoteHttpResponse(code, msg, data);
                })
                .subscribeOn(Schedulers.io());
    }
}
