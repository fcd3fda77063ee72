/*
 * Fetches a stock's AI trading notes with one POST whose JSON body carries only the stock id. The
 * call is switched through RxSchedulers.io_main, so subscribers get the answer on the main thread.
 */
package com.fentalor.stock.module.ai;

import com.fentalor.stock.module.ai.bean.StockTradingResponse;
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
 * The AI notes service: a stock's daily and weekly trading notes; answers come on the main thread.
 */
public class AiLoader extends BaseLoader<AiLoader.AiService> {

    /**
     * Retrofit interface that BaseLoader turns into mBaseServices; the Domain-Name header value
     * news_center is shared by its endpoint.
     */
    public interface AiService {
        @Headers("Domain-Name: news_center")
        @POST("ai/api/stock-trading/v1")
        Observable<BaseResponse<StockTradingResponse>> getTrading(@Body Map<String, Object> body);
    }

    public Observable<BaseResponse<StockTradingResponse>> getTrading(String stockId) {
        // singletonMap builds the body {"stockId": stockId} as an immutable one-entry map.
        return mBaseServices.getTrading(Collections.singletonMap("stockId", stockId)).compose(RxSchedulers.io_main());
    }
}
