package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.bean.market.IpoMarketCount;
import com.fentalor.stock.module.quote.api.bean.ApplyIpoResult;
import com.fentalor.stock.module.quote.api.bean.CaptitalAccountInfo;
import com.fentalor.stock.module.quote.api.bean.EcmInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.ModifyIpoResult;
import com.fentalor.stock.module.quote.api.request.GroupBuyRequest;
import com.fentalor.stock.module.quote.api.response.BannerResponse;
import com.fentalor.stock.module.quote.api.response.GroupBuyResponse;
import com.fentalor.stock.module.quote.api.response.IpoListResponse;
import com.fentalor.stock.module.quote.api.response.SubscribeRecordListResponse;
import com.fentalor.stock.module.trade.api.response.ConfigListResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The IPO calls: offers and their terms, the cash for applications, HK applications (cash or
 * financing) and their changes, international (ECM) orders, the records, group buys, banners and
 * system config entries. The server knows the user by the login token; applications also need the
 * trade password given in this login (code 100058 otherwise). Answers arrive on the main thread.
 */
public class IPOLoader extends BaseLoader<IPOLoader.IpoService> {

    public interface IpoService {
        @Headers("Domain-Name: quote_center")
        @GET("quote/api/ipo/today-count/v1")
        Observable<BaseResponse<IpoMarketCount>> ipoTodayCount();

        @Headers("Domain-Name: trade_center")
        @GET("ipo/api/ipo-list/v1")
        Observable<BaseResponse<IpoListResponse>> ipoList();

        @Headers("Domain-Name: trade_center")
        @GET("ipo/api/ipo-info/v1")
        Observable<BaseResponse<IpoInfo>> ipoInfo(@QueryMap Map<String, String> params);

        @Headers("Domain-Name: trade_center")
        @GET("ipo/api/capital-account-info/v1")
        Observable<BaseResponse<CaptitalAccountInfo>> capitalAccountInfo(@QueryMap Map<String, String> params);

        @Headers("Domain-Name: trade_center")
        @POST("ipo/api/apply-ipo/v1")
        Observable<BaseResponse<ApplyIpoResult>> applyIpo(@Body Map<String, String> body);

        @Headers("Domain-Name: trade_center")
        @POST("ipo/api/modify-ipo/v1")
        Observable<BaseResponse<ModifyIpoResult>> modifyIpo(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @GET("ipo/api/banner/v1")
        Observable<BaseResponse<BannerResponse>> banner(@Query("type") int type);

        @Headers("Domain-Name: trade_center")
        @POST("config/api/system-config-list/v1")
        Observable<BaseResponse<ConfigListResponse>> systemConfigList(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @GET("ipo/api/ecm-order-info/v1")
        Observable<BaseResponse<EcmInfo>> ecmOrderInfo(@Query("ipoId") String ipoId);

        @Headers("Domain-Name: trade_center")
        @POST("ipo/api/ecm-apply/v1")
        Observable<BaseResponse<ApplyIpoResult>> ecmApply(@Body Map<String, String> body);

        @Headers("Domain-Name: trade_center")
        @POST("ipo/api/ecm-modify/v1")
        Observable<BaseResponse<ModifyIpoResult>> ecmModify(@Body Map<String, String> body);

        @Headers("Domain-Name: trade_center")
        @GET("ipo/api/ipo-record-list/v1")
        Observable<BaseResponse<SubscribeRecordListResponse>> ipoRecordList(@QueryMap Map<String, String> params);

        @Headers("Domain-Name: trade_center")
        @POST("ipo/api/group-buy-info/v1")
        Observable<BaseResponse<GroupBuyResponse>> groupBuyInfo(@Body GroupBuyRequest request);
    }

    private static Observable<BaseResponse> main(Observable<? extends BaseResponse<?>> call) {
        return call.map(r -> (BaseResponse) r).compose(RxSchedulers.io_main());
    }

    /** The open offers of the IPO centre with the user's applications. */
    public Observable<BaseResponse> getIPOList() {
        return main(mBaseServices.ipoList());
    }

    /** One offer ({ipoId}) as IpoInfo. */
    public Observable<BaseResponse> getIPOInfo(Map<String, String> params) {
        return main(mBaseServices.ipoInfo(params));
    }

    /** The cash for applications in one currency ({moneyType}) as CaptitalAccountInfo. */
    public Observable<BaseResponse> fetchCapitalAccountInfo(Map<String, String> params) {
        return main(mBaseServices.capitalAccountInfo(params));
    }

    /** A new HK application {ipoId, applyType 1 cash / 2 financing, applyQuantity, cash (financing only)}. */
    public Observable<BaseResponse> applyIpo(Map<String, String> params) {
        return main(mBaseServices.applyIpo(params));
    }

    /** Changes an application (actionType 0) to a new quantity and, for financing, cash part. */
    public Observable<BaseResponse> modifyIpo(int actionType, String applyId, long applyQuantity, String cash) {
        Map<String, Object> body = new HashMap<>();
        body.put("actionType", actionType);
        body.put("applyId", applyId);
        body.put("applyQuantity", applyQuantity);
        if (cash != null) {
            body.put("cash", cash);
        }
        return main(mBaseServices.modifyIpo(body));
    }

    public Observable<BaseResponse> getBanner(int type) {
        return main(mBaseServices.banner(type));
    }

    /** The system config entries of the keys, as ConfigListResponse. */
    public Observable<BaseResponse> getSystemConfigList(List<String> keys) {
        Map<String, Object> body = new HashMap<>();
        body.put("keys", keys);
        return main(mBaseServices.systemConfigList(body));
    }

    /** The international (ECM) offer of an IPO as EcmInfo. */
    public Observable<BaseResponse> getEcmOrderInfo(String ipoId) {
        return main(mBaseServices.ecmOrderInfo(ipoId));
    }

    /** A new international order of the amount. */
    public Observable<BaseResponse> applyEcm(String ecmId, String subMoney) {
        Map<String, String> body = new HashMap<>();
        body.put("ecmId", ecmId);
        body.put("subMoney", subMoney);
        return main(mBaseServices.ecmApply(body));
    }

    /** Changes an international order's amount. */
    public Observable<BaseResponse> modifyEcm(String applyId, String subMoney) {
        Map<String, String> body = new HashMap<>();
        body.put("applyId", applyId);
        body.put("subMoney", subMoney);
        return main(mBaseServices.ecmModify(body));
    }

    /** One page of records {pageNum, pageSize, exchangeType (0 HK, 5 US)} as SubscribeRecordListResponse. */
    public Observable<BaseResponse> getIPORecordList(Map<String, String> params) {
        return main(mBaseServices.ipoRecordList(params));
    }

    /** The group-buy state of the orders as GroupBuyResponse. */
    public Observable<BaseResponse> queryGroupBuyInfo(GroupBuyRequest request) {
        return main(mBaseServices.groupBuyInfo(request));
    }


    /** Today's HK IPO counts by stage. */
    public Observable<BaseResponse<IpoMarketCount>> queryIpoTodayCount() {
        return mBaseServices.ipoTodayCount().compose(RxSchedulers.io_main());
    }
}
