package com.fentalor.stock.module.trade.api;

import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.fentalor.stock.module.trade.api.response.FundAllocateApplyResponse;
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.yx.basic.model.http.api.user.request.ApplyAllocateRequest;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The trade calls: today's orders and order records, holdings, placing, modifying and cancelling
 * orders, and fund transfer between the user's own accounts. The server knows the user by the
 * login token BaseLoader sends. Answers arrive on the main thread, where the callers show them.
 */
public class TradeLoader extends BaseLoader<TradeLoader.TradeService> {

    public interface TradeService {
        @Headers("Domain-Name: trade_center")
        @GET("trade/api/today-order/v1")
        Observable<BaseResponse<List<TodayOrderListBean>>> todayOrders(@Query("market") String market);

        @Headers("Domain-Name: trade_center")
        @POST("trade/api/order-records/v1")
        Observable<BaseResponse<TradeOrderResponse>> orderRecords(@Body TradeOrderRequest request);

        @Headers("Domain-Name: trade_center")
        @POST("trade/api/entrust-order/v1")
        Observable<BaseResponse<TodayOrderListBean>> entrustOrder(@Body EntrustOrderRequest request);

        @Headers("Domain-Name: trade_center")
        @POST("trade/api/modify-order/v1")
        Observable<BaseResponse<TodayOrderListBean>> modifyOrder(@Body ModifyOrderRequest request);

        @Headers("Domain-Name: trade_center")
        @POST("trade/api/cancel-order/v1")
        Observable<BaseResponse<TodayOrderListBean>> cancelOrder(@Body java.util.Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @GET("trade/api/account-assets/v1")
        Observable<BaseResponse<AccountAssetsResponse>> accountAssets(@Query("market") String market);

        @Headers("Domain-Name: trade_center")
        @GET("trade/api/assets/v1")
        Observable<BaseResponse<AssetsResponse>> assets();

        @Headers("Domain-Name: trade_center")
        @GET("trade/api/trade-quantity/v1")
        Observable<BaseResponse<TradeQuantityResponse>> tradeQuantity(@Query("market") String market,
                                                                      @Query("symbol") String symbol,
                                                                      @Query("price") double price);

        @Headers("Domain-Name: trade_center")
        @GET("trade/api/fund-allocate-info/v1")
        Observable<BaseResponse<FundAllocateInfoResponse>> fundAllocateInfo(@Query("currency") String currency);

        @Headers("Domain-Name: trade_center")
        @POST("trade/api/fund-allocate/v1")
        Observable<BaseResponse<FundAllocateApplyResponse>> applyFundAllocate(@Body ApplyAllocateRequest request);
    }

    private static volatile TradeLoader instance;

    public static TradeLoader get() {
        if (instance == null) {
            synchronized (TradeLoader.class) {
                if (instance == null) {
                    instance = new TradeLoader();
                }
            }
        }
        return instance;
    }

    /** Today's orders of one market ("HK", "US", ...), newest first. */
    public Observable<BaseResponse<List<TodayOrderListBean>>> queryTodayOrderRecord(String market) {
        return mBaseServices.todayOrders(market).compose(RxSchedulers.io_main());
    }

    /** One page of order records in a date range, optionally of one status and one stock. */
    public Observable<BaseResponse<TradeOrderResponse>> queryAllOrderRecord(TradeOrderRequest request) {
        return mBaseServices.orderRecords(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<TodayOrderListBean>> entrustOrder(EntrustOrderRequest request) {
        return mBaseServices.entrustOrder(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<TodayOrderListBean>> modifyOrder(ModifyOrderRequest request) {
        return mBaseServices.modifyOrder(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<TodayOrderListBean>> cancelOrder(long orderId) {
        return mBaseServices.cancelOrder(Collections.singletonMap("orderId", orderId)).compose(RxSchedulers.io_main());
    }

    /** Holdings and cash of the account that trades the market. */
    public Observable<BaseResponse<AccountAssetsResponse>> queryAccountAssets(String market) {
        return mBaseServices.accountAssets(market).compose(RxSchedulers.io_main());
    }

    /** The current client's accounts with what each can give in the currency (HKD, USD, CNY). */
    public Observable<BaseResponse<FundAllocateInfoResponse>> requestFundAllocateInfo(String currency) {
        return mBaseServices.fundAllocateInfo(currency).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<FundAllocateApplyResponse>> applyFundAllocate(ApplyAllocateRequest request) {
        return mBaseServices.applyFundAllocate(request).compose(RxSchedulers.io_main());
    }

    /** The asset cards of all the current client's accounts: holdings and orders per card kind. */
    public Observable<BaseResponse<AssetsResponse>> queryAssets() {
        return mBaseServices.assets().compose(RxSchedulers.io_main());
    }

    /** The most of a stock that can be bought with the free cash at the price, and sold. */
    public Observable<BaseResponse<TradeQuantityResponse>> queryTradeQuantity(String market, String symbol, double price) {
        return mBaseServices.tradeQuantity(market, symbol, price).compose(RxSchedulers.io_main());
    }
}
