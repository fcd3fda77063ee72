package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.request.CapitalFlowKlineRequest;
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest;
import com.fentalor.stock.module.quote.api.request.TradeDayRequest;
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse;
import com.fentalor.stock.module.quote.api.response.RankByCapitolFlowsResponse;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.api.response.TradeDayResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The market service: Stock Connect quotas and capital flows, trade days and flow ranks.
 * Answers arrive on the main thread.
 */
public class MarketLoader extends BaseLoader<MarketLoader.MarketService> {

    public interface MarketService {
        // ---- market tab (issue 8) ----
        @Headers("Domain-Name: quote_center")
        @GET("quote/api/market/scm-finance/v1")
        Observable<BaseResponse<ScmResponse>> scmFinanceInfo(@Query("type") String type);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/market/capital-flow-kline/v1")
        Observable<BaseResponse<CapitalFlowKlineResponse>> capitalFlowKline(@Body CapitalFlowKlineRequest request);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/market/trade-day/v1")
        Observable<BaseResponse<TradeDayResponse>> tradeDay(@Body TradeDayRequest request);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/market/rank-by-flows/v1")
        Observable<BaseResponse<RankByCapitolFlowsResponse>> rankByFlows(@Body RankByCapitolFlowsRequest request);
    }

    // ---- market tab (issue 8) ----

    /** The Stock Connect quotas of a direction ("2": northbound, into the A-share markets). */
    public Observable<BaseResponse<ScmResponse>> queryScmFinanceInfo(String type) {
        return mBaseServices.scmFinanceInfo(type).compose(RxSchedulers.io_main());
    }

    /** Daily Stock Connect net flows (and index closes) of the codes, count days back from the offset day. */
    public Observable<BaseResponse<CapitalFlowKlineResponse>> queryCapitalFlowKline(CapitalFlowKlineRequest request) {
        return mBaseServices.capitalFlowKline(request).compose(RxSchedulers.io_main());
    }

    /** The market's recent trade days, newest first. */
    public Observable<BaseResponse<TradeDayResponse>> queryTradeDay(TradeDayRequest request) {
        return mBaseServices.tradeDay(request).compose(RxSchedulers.io_main());
    }

    /** One page of the Stock Connect stocks ranked by their net flow on a trade day. */
    public Observable<BaseResponse<RankByCapitolFlowsResponse>> queryRankByFlows(RankByCapitolFlowsRequest request) {
        return mBaseServices.rankByFlows(request).compose(RxSchedulers.io_main());
    }
}
