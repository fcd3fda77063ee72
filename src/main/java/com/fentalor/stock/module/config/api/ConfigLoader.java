/*
 * Wraps the trade-centre configuration endpoints as Observables for the start-up and settings
 * code. Each public method calls one ConfigService endpoint through mBaseServices, the Retrofit
 * service BaseLoader builds from the type parameter. Each applies subscribeOn(Schedulers.io())
 * only. Unlike AiLoader, none of them switches back to the main thread, so subscribers that touch
 * views must add observeOn themselves. Several answers are raw JsonObject, so their shapes are
 * only described by the method comments and must be parsed by the caller.
 */
package com.fentalor.stock.module.config.api;

import com.fentalor.stock.module.config.bean.OrganizationInfoResponseV2;
import com.fentalor.stock.module.trade.api.response.DefaultWatchListResponse;
import com.fentalor.stock.module.trade.api.response.GTDExpireDayResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse;
import com.fentalor.stock.module.trade.api.response.SystemConfigResponse;
import com.fentalor.stock.module.trade.api.response.VADerivativeResponse;
import com.fentalor.stock.utils.YgStockListBean;
import com.google.gson.JsonObject;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.Global;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/**
 * The start-up configuration calls: menu, organization, system configs, default watch list,
 * server time and order settings, VA derivatives and the smart-picks list. All run on io.
 */
public class ConfigLoader extends BaseLoader<ConfigLoader.ConfigService> {

    /**
     * Every endpoint here carries the same Domain-Name header value, trade_center, and all are
     * GETs with at most one query parameter.
     */
    public interface ConfigService {
        /**
         * position selects which place in the app the banners are for; it is passed straight
         * through as an int query.
         */
        @Headers("Domain-Name: trade_center")
        @GET("config/api/banner/v1")
        Observable<BaseResponse<JsonObject>> banners(@Query("position") int position);

        @Headers("Domain-Name: trade_center")
        @GET("config/api/navigation-config/v1")
        Observable<BaseResponse<JsonObject>> navigationConfig(@Query("env") String env);

        /**
         * appType is supplied by the public wrapper from Global, so callers cannot ask for another
         * app type.
         */
        @Headers("Domain-Name: trade_center")
        @GET("config/api/organization-info/v2")
        Observable<BaseResponse<OrganizationInfoResponseV2>> organizationInfo(@Query("appType") int appType);

        @Headers("Domain-Name: trade_center")
        @GET("config/api/system-config/v1")
        Observable<BaseResponse<SystemConfigResponse>> systemConfig(@Query("key") String key);

        /**
         * Unlike systemConfig, this answer is a list of entries for the key.
         */
        @Headers("Domain-Name: trade_center")
        @GET("config/api/system-config-other/v1")
        Observable<BaseResponse<List<SystemConfigOtherResponse>>> systemConfigOther(@Query("key") String key);

        @Headers("Domain-Name: trade_center")
        @GET("config/api/middle-platform-config/v1")
        Observable<BaseResponse<JsonObject>> middlePlatformConfig(@Query("key") String key);

        @Headers("Domain-Name: trade_center")
        @GET("config/api/default-watch-list/v1")
        Observable<BaseResponse<DefaultWatchListResponse>> defaultWatchList();

        @Headers("Domain-Name: trade_center")
        @GET("config/api/server-time/v1")
        Observable<BaseResponse<JsonObject>> serverTime();

        @Headers("Domain-Name: trade_center")
        @GET("config/api/order-query-range/v1")
        Observable<BaseResponse<JsonObject>> orderQueryRange();

        @Headers("Domain-Name: trade_center")
        @GET("config/api/gtd-expire-day/v1")
        Observable<BaseResponse<GTDExpireDayResponse>> gtdExpireDay();

        /**
         * The answer is a list of derivative entries; an empty list from the server reaches the
         * caller unchanged.
         */
        @Headers("Domain-Name: trade_center")
        @GET("config/api/va-derivatives/v1")
        Observable<BaseResponse<List<VADerivativeResponse>>> vaDerivatives();

        @Headers("Domain-Name: trade_center")
        @GET("config/api/smart-picks/v1")
        Observable<BaseResponse<YgStockListBean>> smartPicks();
    }

    /** The menu config of the current environment: {version, function}. */
    public Observable<BaseResponse<JsonObject>> navigationConfig() {
        // The env query is read at call time from AppConnEnvMgr, so after an environment switch
        // the next call asks for that environment's menu.
        return mBaseServices.navigationConfig(AppConnEnvMgr.getCurrEnvValue()).subscribeOn(Schedulers.io());
    }

    public Observable<BaseResponse<OrganizationInfoResponseV2>> requestOrganizationInfoV2() {
        // Global.getAppType() is read when the Observable is created, not when it is subscribed.
        return mBaseServices.organizationInfo(Global.getAppType()).subscribeOn(Schedulers.io());
    }

    public Observable<BaseResponse<SystemConfigResponse>> requestSystemConfig(String key) {
        // The key is sent as the key query parameter; a null key is left for Retrofit to handle
        // and is not checked here.
        return mBaseServices.systemConfig(key).subscribeOn(Schedulers.io());
    }

    /** A configured section of function links, e.g. "GNPZ" (the trade page's "more" links). */
    public Observable<BaseResponse<List<SystemConfigOtherResponse>>> requestSystemConfigOther(String key) {
        // Same key query as requestSystemConfig, but a different endpoint that returns a list of
        // entries.
        return mBaseServices.systemConfigOther(key).subscribeOn(Schedulers.io());
    }

    /** One middle-platform order config: {key, content}. */
    public Observable<BaseResponse<JsonObject>> requestSystemConfigMiddlePlatform(String key) {
        return mBaseServices.middlePlatformConfig(key).subscribeOn(Schedulers.io());
    }

    public Observable<BaseResponse<DefaultWatchListResponse>> requestDefaultWatchList() {
        // Takes no arguments: the default watch list is the same for every caller.
        return mBaseServices.defaultWatchList().subscribeOn(Schedulers.io());
    }

    /** The server's clock: {serverDate "yyyy-MM-dd", serverTime millis}. */
    public Observable<BaseResponse<JsonObject>> queryServerTime() {
        return mBaseServices.serverTime().subscribeOn(Schedulers.io());
    }

    /** How far back order history may be queried: {value: months}. */
    public Observable<BaseResponse<JsonObject>> requestOrderQueryRangeOption() {
        // The answer is raw JSON; the caller reads the value field as a number of months.
        return mBaseServices.orderQueryRange().subscribeOn(Schedulers.io());
    }

    public Observable<BaseResponse<GTDExpireDayResponse>> queryGTDExpireDay() {
        // Returns typed GTDExpireDayResponse data rather than raw JSON.
        return mBaseServices.gtdExpireDay().subscribeOn(Schedulers.io());
    }

    public Observable<BaseResponse<List<VADerivativeResponse>>> queryVADerivative() {
        return mBaseServices.vaDerivatives().subscribeOn(Schedulers.io());
    }

    public Observable<BaseResponse<YgStockListBean>> requestYgStockList() {
        // Despite the method name, this calls the smart-picks endpoint and returns its answer as
        // YgStockListBean.
        return mBaseServices.smartPicks().subscribeOn(Schedulers.io());
    }

    /** The marketing banners of a place in the app: {list: [{title, jumpType, jumpUrl}]}. */
    public Observable<BaseResponse<JsonObject>> requestBanners(int position) {
        // The position int is forwarded unchanged; the answer is raw JSON for the caller to walk.
        return mBaseServices.banners(position).subscribeOn(Schedulers.io());
    }
}
