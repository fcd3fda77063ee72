package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.module.quote.api.request.CapitalFlowKlineRequest;
import com.fentalor.stock.module.quote.api.request.RankByCapitolFlowsRequest;
import com.fentalor.stock.module.quote.api.request.TradeDayRequest;
import com.fentalor.stock.module.quote.api.response.AssetListResponse;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.api.response.CapitalFlowKlineResponse;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowInResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowOutResponse;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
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
 * The market pages' calls. Warrants and CBBCs (type "warrant" or "cbbc"): an underlying's quote
 * with its derivatives counted, the underlyings list, CBBC outstanding by call level, coming
 * results, capital flow tops and bull/bear signals. Answers arrive on the main thread.
 */
public class MarketLoader extends BaseLoader<MarketLoader.MarketService> {

    public interface MarketService {
        @Headers("Domain-Name: quote_center")
        @GET("quote/api/derivative/asset-top/v1")
        Observable<BaseResponse<AssetWarrantResponse>> assetTop(@Query("type") String type, @Query("market") String market,
                                                               @Query("symbol") String symbol);

        @Headers("Domain-Name: quote_center")
        @GET("quote/api/derivative/asset-list/v1")
        Observable<BaseResponse<AssetListResponse>> assetList(@Query("type") String type, @Query("filterType") int filterType,
                                                             @Query("sort") int sort);

        @Headers("Domain-Name: quote_center")
        @GET("quote/api/derivative/cbbc-top/v1")
        Observable<BaseResponse<PearBullOutstandingResponse>> cbbcTop(@Query("market") String market, @Query("symbol") String symbol,
                                                                     @Query("mode") int mode);

        @Headers("Domain-Name: quote_center")
        @GET("quote/api/derivative/finance-top/v1")
        Observable<BaseResponse<FinancialReportResponse>> financeTop(@Query("type") String type, @Query("pageRef") int pageRef,
                                                                    @Query("pageSize") int pageSize);

        @Headers("Domain-Name: quote_center")
        @GET("quote/api/derivative/capflow-in-top/v1")
        Observable<BaseResponse<FundFlowInResponse>> capFlowInTop(@Query("type") String type);

        @Headers("Domain-Name: quote_center")
        @GET("quote/api/derivative/capflow-out-top/v1")
        Observable<BaseResponse<FundFlowOutResponse>> capFlowOutTop(@Query("type") String type);

        @Headers("Domain-Name: quote_center")
        @GET("quote/api/derivative/pb-signal/v1")
        Observable<BaseResponse<PbSignalResponse>> pbSignal(@Query("type") String type, @Query("start") long start,
                                                           @Query("end") long end, @Query("count") int count,
                                                           @Query("signal") String signal);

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

    /** The underlying's quote and its derivatives of the type counted by side. */
    public Observable<BaseResponse<AssetWarrantResponse>> queryAssetTop(String type, String market, String symbol) {
        return mBaseServices.assetTop(type, market, symbol).compose(RxSchedulers.io_main());
    }

    /** The underlyings with derivatives of the type, by price (0) or change (1), ascending when sort is 1. */
    public Observable<BaseResponse<AssetListResponse>> queryAssetList(String type, int filterType, int sort) {
        return mBaseServices.assetList(type, filterType, sort).compose(RxSchedulers.io_main());
    }

    /** The underlying's CBBC outstanding by call-level band. */
    public Observable<BaseResponse<PearBullOutstandingResponse>> queryCBBCTop(String market, String symbol, int mode) {
        return mBaseServices.cbbcTop(market, symbol, mode).compose(RxSchedulers.io_main());
    }

    /** A page of coming results from pageRef (0 for the first page). */
    public Observable<BaseResponse<FinancialReportResponse>> queryFinanceTop(String type, int pageRef, int pageSize) {
        return mBaseServices.financeTop(type, pageRef, pageSize).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FundFlowInResponse>> queryCapFlowInTop(String type) {
        return mBaseServices.capFlowInTop(type).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FundFlowOutResponse>> queryCapFlowOutTop(String type) {
        return mBaseServices.capFlowOutTop(type).compose(RxSchedulers.io_main());
    }

    /** Up to count bull/bear signals (start/end 0: today; signal null: both sides). */
    public Observable<BaseResponse<PbSignalResponse>> queryPbSignalList(String type, long start, long end, int count, String signal) {
        return mBaseServices.pbSignal(type, start, end, count, signal).compose(RxSchedulers.io_main());
    }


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
