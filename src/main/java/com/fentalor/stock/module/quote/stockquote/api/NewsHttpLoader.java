/*
 * Wraps a Retrofit service interface. NewsService declares each POST endpoint, and each public
 * method builds the JSON body, calls the matching endpoint on mBaseServices from BaseLoader and
 * composes RxSchedulers.io_main. Most bodies come from the body helper's key and value pairs,
 * while the alert save and delete calls send their request objects as given. Nothing here
 * subscribes, so each returned Observable starts its request only when a caller subscribes.
 */
package com.fentalor.stock.module.quote.stockquote.api;

import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;
import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.BrokerTradeResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.PankouResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceCashTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIncomeTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLiabilityTextResponse;
import com.yx.basic.model.http.api.stock.remind.request.DeleteNotifyRequest;
import com.yx.basic.model.http.api.stock.remind.request.ModifyStockRemindRequestBody;
import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The stock page's data calls of the news (F10) service: the user's alerts on a stock, the
 * financial statements and charts, a warrant's terms and a stock's chip distribution. Answers come on the main thread.
 */
public class NewsHttpLoader extends BaseLoader<NewsHttpLoader.NewsService> {

    /**
     * Paths are relative, and each call's Domain-Name header names a host key: news_center for
     * most calls, quote_center for the chip, order book and broker trade calls.
     */
    public interface NewsService {
        /**
         * Lists a stock's alerts from a body carrying stockCode and stockMarket.
         */
        @Headers("Domain-Name: news_center")
        @POST("news/api/stock-remind/list/v1")
        Observable<BaseResponse<StockWarningResponse>> getWarning(@Body Map<String, Object> body);

        /**
         * Pattern and price alerts share one request body type and differ only in path;
         * WarningSetActivity picks between them with WarningTypeUtils.isFormType.
         */
        @Headers("Domain-Name: news_center")
        @POST("news/api/stock-remind/form/v1")
        Observable<BaseResponse<Object>> stockFormWarning(@Body ModifyStockRemindRequestBody body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/stock-remind/price/v1")
        Observable<BaseResponse<Object>> stockPriceWarning(@Body ModifyStockRemindRequestBody body);

        /**
         * Delete takes its own request type rather than a map.
         */
        @Headers("Domain-Name: news_center")
        @POST("news/api/stock-remind/delete/v1")
        Observable<BaseResponse<Object>> deleteWarning(@Body DeleteNotifyRequest body);

        /**
         * All four statement calls and the income chart key on stockId, and the three statement
         * texts also take period and type.
         */
        @Headers("Domain-Name: news_center")
        @POST("news/api/f10/latest-quarter/v1")
        Observable<BaseResponse<FinanceLatestQuarterResponse>> getFinanceLatestQuarter(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/f10/income/v1")
        Observable<BaseResponse<FinanceIncomeTextResponse>> getFinanceIncome(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/f10/liability/v1")
        Observable<BaseResponse<FinanceLiabilityTextResponse>> getFinanceLiability(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/f10/cash/v1")
        Observable<BaseResponse<FinanceCashTextResponse>> getFinanceCash(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/f10/income-chart/v1")
        Observable<BaseResponse<FinanceChartResponse>> getFinanceIncomeChart(@Body Map<String, Object> body);

        /**
         * The chip call answers with the domain model type ChipDistributionData rather than a
         * response class of this module.
         */
        @Headers("Domain-Name: quote_center")
        @POST("quote/api/chip/v1")
        Observable<BaseResponse<ChipDistributionData>> getChipDistribution(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/f10/warrant/v1")
        Observable<BaseResponse<StockWarrant>> getStockWarrant(@Body Map<String, Object> body);

        /**
         * The order book and broker trade calls send the stock id under the key id, not stockId.
         */
        @Headers("Domain-Name: quote_center")
        @POST("quote/api/pankou/v1")
        Observable<BaseResponse<PankouResponse>> getPankou(@Body Map<String, Object> body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/broker-trade/v1")
        Observable<BaseResponse<BrokerTradeResponse>> getBrokerTrade(@Body Map<String, Object> body);

        /**
         * The selling ratio and southbound holding calls page by nextPageRef, while the change
         * call takes no paging key.
         */
        @Headers("Domain-Name: news_center")
        @POST("news/api/analyze/selling-ratio/v1")
        Observable<BaseResponse<SellingRatioResponse>> getSellingRatio(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/analyze/us-selling-ratio/v1")
        Observable<BaseResponse<SellingRatioResponse>> getUsSellingRatio(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/analyze/ggt-hold/v1")
        Observable<BaseResponse<GGTHoldRatioResponse>> getGGTHoldRatio(@Body Map<String, Object> body);

        @Headers("Domain-Name: news_center")
        @POST("news/api/analyze/ggt-change/v1")
        Observable<BaseResponse<GGTHoldChangeResponse>> getGGTRatioChange(@Body Map<String, Object> body);

        /**
         * Valuation takes a metric type and no paging key.
         */
        @Headers("Domain-Name: news_center")
        @POST("news/api/analyze/valuation/v1")
        Observable<BaseResponse<ValuationResponse>> getValuationData(@Body Map<String, Object> body);
    }

    /**
     * Reads its arguments as key, value, key, value. A pair with a null value is dropped, so
     * optional fields such as nextPageRef are left out of the JSON rather than sent as null. For
     * example, body("stockId", "A", "period", null) gives a map holding only stockId. The i + 1
     * bound skips a trailing key that has no value, and a key that is not a String fails the cast.
     */
    private static Map<String, Object> body(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                map.put((String) pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    /**
     * Renames code and market to stockCode and stockMarket in the body.
     */
    public Observable<BaseResponse<StockWarningResponse>> getWarning(String code, String market) {
        return mBaseServices.getWarning(body("stockCode", code, "stockMarket", market)).compose(RxSchedulers.io_main());
    }

    /**
     * Passes the request object straight through, without body().
     */
    public Observable<BaseResponse<Object>> stockFormWarning(ModifyStockRemindRequestBody body) {
        return mBaseServices.stockFormWarning(body).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<Object>> stockPriceWarning(ModifyStockRemindRequestBody body) {
        return mBaseServices.stockPriceWarning(body).compose(RxSchedulers.io_main());
    }

    /**
     * Passes the DeleteNotifyRequest through unchanged.
     */
    public Observable<BaseResponse<Object>> deleteWarning(DeleteNotifyRequest request) {
        return mBaseServices.deleteWarning(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FinanceLatestQuarterResponse>> getFinanceLatestQuarter(String stockId) {
        return mBaseServices.getFinanceLatestQuarter(body("stockId", stockId)).compose(RxSchedulers.io_main());
    }

    /** Period: "4" annual, "2" half-year, else quarterly; type "1", "10" or "2" with it. */
    public Observable<BaseResponse<FinanceIncomeTextResponse>> getFinanceIncome(String stockId, String period, String type) {
        // A null period or type is dropped from the body by body().
        return mBaseServices.getFinanceIncome(body("stockId", stockId, "period", period, "type", type)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FinanceLiabilityTextResponse>> getFinanceLiability(String stockId, String period, String type) {
        // Same body as getFinanceIncome, posted to the liability path.
        return mBaseServices.getFinanceLiability(body("stockId", stockId, "period", period, "type", type)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FinanceCashTextResponse>> getFinanceCash(String stockId, String period, String type) {
        // Same body as getFinanceIncome, posted to the cash path.
        return mBaseServices.getFinanceCash(body("stockId", stockId, "period", period, "type", type)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FinanceChartResponse>> getFinanceIncomeChart(String stockId) {
        return mBaseServices.getFinanceIncomeChart(body("stockId", stockId)).compose(RxSchedulers.io_main());
    }

    /** The chip distribution of a stock by day, latest last. */
    public Observable<BaseResponse<ChipDistributionData>> getChipDistribution(String stockId) {
        // StockDetailViewModel.loadChip takes the last entry of this list as the latest day.
        return mBaseServices.getChipDistribution(body("stockId", stockId)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<StockWarrant>> getStockWarrant(String stockId) {
        // StockDetailViewModel.loadWarrant sets the data only when the response reports success.
        return mBaseServices.getStockWarrant(body("stockId", stockId)).compose(RxSchedulers.io_main());
    }

    /** The order book (and the HK broker queue at level 2) at the user's level. */
    public Observable<BaseResponse<PankouResponse>> getPankou(String stockId) {
        return mBaseServices.getPankou(body("id", stockId)).compose(RxSchedulers.io_main());
    }

    /** The day's shares bought and sold by broker. */
    public Observable<BaseResponse<BrokerTradeResponse>> getBrokerTrade(String stockId) {
        return mBaseServices.getBrokerTrade(body("id", stockId)).compose(RxSchedulers.io_main());
    }

    /** HK short selling by day; nextPageRef null for the first page. */
    public Observable<BaseResponse<SellingRatioResponse>> getSellingRatio(String market, String code, String nextPageRef, String type) {
        // A null nextPageRef or type is left out of the body, so a first page requested with both
        // null sends only market and code.
        return mBaseServices.getSellingRatio(body("market", market, "code", code, "nextPageRef", nextPageRef, "type", type)).compose(RxSchedulers.io_main());
    }

    /** US short sales by day; nextPageRef null for the first page. */
    public Observable<BaseResponse<SellingRatioResponse>> getUsSellingRatio(String market, String code, String nextPageRef, String type) {
        // Same body keys as getSellingRatio, posted to the US path.
        return mBaseServices.getUsSellingRatio(body("market", market, "code", code, "nextPageRef", nextPageRef, "type", type)).compose(RxSchedulers.io_main());
    }

    /** Southbound holdings by day; nextPageRef null for the first page. */
    public Observable<BaseResponse<GGTHoldRatioResponse>> getGGTHoldRatio(String market, String code, String nextPageRef, String type) {
        // Same paging keys as the selling ratio calls.
        return mBaseServices.getGGTHoldRatio(body("market", market, "code", code, "nextPageRef", nextPageRef, "type", type)).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<GGTHoldChangeResponse>> getGGTRatioChange(String market, String code) {
        // Sends only market and code, and GGTHoldChangeAdapter.setData accepts this response's
        // data.
        return mBaseServices.getGGTRatioChange(body("market", market, "code", code)).compose(RxSchedulers.io_main());
    }

    /** A valuation metric ("pe", "pb" or "ps") by day. */
    public Observable<BaseResponse<ValuationResponse>> getValuationData(String market, String code, String type) {
        // type picks the metric and is left out of the body when null.
        return mBaseServices.getValuationData(body("market", market, "code", code, "type", type)).compose(RxSchedulers.io_main());
    }
}
