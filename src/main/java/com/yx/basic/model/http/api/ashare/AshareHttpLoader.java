/*
 * Each public method puts the stock id into a one-entry body map under the key stockId. It then
 * calls the matching method of the Retrofit service held in mBaseServices and composes
 * RxSchedulers.io_main() onto the result.
 */
package com.yx.basic.model.http.api.ashare;

import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse;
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
 * The A-share F10 calls: a company's profile and its dividends; answers come on the main thread.
 */
public class AshareHttpLoader extends BaseLoader<AshareHttpLoader.AshareService> {

    /**
     * Both calls POST their body map with the Domain-Name header news_center. mBaseServices is an
     * instance of this interface, as the BaseLoader type argument sets.
     */
    public interface AshareService {
        @Headers("Domain-Name: news_center")
        @POST("news/api/ashare/profile/v1")
        Observable<BaseResponse<AshareProfileResponse>> getStockProfile(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/ashare/dividend/v1")
        Observable<BaseResponse<AshareDividendResponse>> getStockDividend(@Body Map<String, Object> body);
    }

    public Observable<BaseResponse<AshareProfileResponse>> getStockProfile(String stockId) {
        // Collections.singletonMap gives an immutable one-key map and accepts a null stockId as
        // the value.
        return mBaseServices.getStockProfile(Collections.singletonMap("stockId", stockId)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<AshareDividendResponse>> getStockDividend(String stockId) {
        return mBaseServices.getStockDividend(Collections.singletonMap("stockId", stockId)).compose(RxSchedulers.io_main());
    }
}
