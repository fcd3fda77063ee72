/*
 * Declares the two Retrofit POST endpoints for deal statistics and trading days, and wraps each
 * one so that TickDealViewModel gets an Observable ready to subscribe.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The quote service's deal statistics calls; answers come on the main thread.
 */
public class TickDealLoader extends BaseLoader<TickDealLoader.DealService> {

    /**
     * Both endpoints take the request as a map posted as the body, answer inside BaseResponse, and
     * carry the same Domain-Name header.
     */
    public interface DealService {
        @Headers("Domain-Name: quote_center")
        @POST("quote/api/deal/statistics/v1")
        Observable<BaseResponse<DealStatistics>> statistics(@Body Map<String, Object> body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/deal/trade-days/v1")
        Observable<BaseResponse<List<Long>>> tradeDays(@Body Map<String, Object> body);
    }

    public Observable<BaseResponse<DealStatistics>> statistics(Map<String, Object> body) {
        // mBaseServices is the DealService instance supplied by BaseLoader; only the scheduler
        // transformer is added here.
        return mBaseServices.statistics(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<List<Long>>> tradeDays(Map<String, Object> body) {
        return mBaseServices.tradeDays(body).compose(RxSchedulers.io_main());
    }
}
