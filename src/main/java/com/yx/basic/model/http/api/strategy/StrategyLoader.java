/*
 * Wraps one Retrofit POST tagged trade_center by its Domain-Name header, sending the client id as
 * the whole body. Callers get an Observable that delivers its result on the main thread through
 * RxSchedulers.io_main(). The request runs only once that Observable is subscribed.
 */
package com.yx.basic.model.http.api.strategy;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.Collections;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The strategy subscription calls.
 */
public class StrategyLoader extends BaseLoader<StrategyLoader.StrategyService> {

    public interface StrategyService {
        @Headers("Domain-Name: trade_center")
        @POST("strategy/api/merge-subscribe-strategy/v1")
        Observable<BaseResponse<Object>> mergeSubscribeStrategy(@Body Map<String, Object> body);
    }

    /** Adds the signed-in user's strategy subscriptions to the client's. */
    public Observable<BaseResponse<Object>> mergeSubscribeStrategy(String clientId) {
        // singletonMap builds an immutable one-key map, so the body carries clientId and nothing
        // else.
        return mBaseServices.mergeSubscribeStrategy(Collections.singletonMap("clientId", clientId))
                .compose(RxSchedulers.io_main());
    }
}
