/*
 * Keeps app-wide configuration in memory and in shared preferences: the navigation menu config,
 * organization info, recommended operations, the order query option, middle-platform readiness,
 * GTD expiry days and a VA derivative list. fetchInitialConfigs merges several ConfigLoader
 * requests and passes each emitted response to ConfigResponseHandler, which writes back through
 * the internal save and apply methods here. Getters check the in-memory field first, then a
 * preference entry, then a packaged asset or a built-in default, and cache what they find.
 * Navigation keys carry the current environment value, and GTD and VA keys carry today's date, so
 * those entries are fetched again each day.
 */
package com.fentalor.stock.utils

import com.google.gson.Gson
import com.fentalor.stock.module.config.api.ConfigLoader
import com.fentalor.stock.module.config.bean.NavigationConfigResponse
import com.fentalor.stock.module.config.bean.OrganizationInfoResponseV2
import com.fentalor.stock.module.trade.api.response.GTDExpireDayResponse
import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp
import com.fentalor.stock.module.trade.api.response.VADerivativeResponse
import com.yx.basic.DomainManager
import com.yx.basic.base.BaseApplication
import com.yx.basic.common.AppConnEnvMgr
import com.yx.basic.common.SingleManager
import com.yx.basic.common.feature.Feature
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.model.optstock.utils.StockUtils
import com.yx.basic.utils.DateUtil
import com.yx.basic.utils.FileUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.encrypt.AESUtil

import feature.FeatureSwitch

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

import orderutil.OrderQueryOptionParser

/**
 * Fields are plain vars with no locking, and several of them are written from Rx subscriber
 * callbacks.
 */
object CenterConfigHolder {

    /**
     * Lazily created Gson instance
     */
    private val gsonLazy = lazy(GsonProvider())
    internal val gson: Gson
        get() = gsonLazy.value

    /**
     * Built by ConfigLoaderProvider on first access, so no loader exists until a fetch method
     * runs.
     */
    private val configLoaderLazy = lazy(ConfigLoaderProvider())
    private val configLoader: ConfigLoader
        get() = configLoaderLazy.value

    /**
     * Config that getNavigationConfig hands out: the stored debug copy if there is one, otherwise
     * a copy of rawNavigationConfig with its own mutable function map.
     */
    private var navigationConfigWithFunctions: NavigationConfigResponse? = null
    /**
     * Holds the result of loadNavigationConfig, or the last config with a non-empty function map
     * that applyNavigationConfig received.
     */
    private var rawNavigationConfig: NavigationConfigResponse? = null
    private var middlePlatformReady = false
    /**
     * fetchInitialConfigs clears this, and ConfigResponseHandler sets it again only on a
     * successful OrderQueryOptionResp, so it stays null when that request fails.
     */
    internal var orderQueryOptionCache: OrderQueryOptionResp? = null
    private var organizationInfoCache: OrganizationInfoResponseV2? = null

    /**
     * Includes the current environment value, so each environment keeps its own stored config.
     */
    private val navigationConfigKey: String
        get() = "KEY_NAVIGATION_CONFIG_${AppConnEnvMgr.getCurrEnvValue()}"
    private val debugNavigationConfigKey: String
        get() = "KEY_NAVIGATION_CONFIG_DEBUG_${AppConnEnvMgr.getCurrEnvValue()}"

    /**
     * Calls refreshWithOffsetTime on the cached option at each read; null until the order query
     * request succeeds.
     */
    val orderQueryOption: OrderQueryOptionResp?
        get() = orderQueryOptionCache?.refreshWithOffsetTime()
    /**
     * Set by fetchMiddlePlatformOrderConfigs once its merged requests end; true only if at least
     * one returned non-empty content.
     */
    val isMiddlePlatformReady: Boolean
        get() = middlePlatformReady
    val recommendOperations: List<String>
        get() {
            var operation = SharedPrefsUtils.getTools().getString("KEY_RECOMMEND_OPERATION")
            // When nothing is stored, the three defaults are written back so later reads find
            // them, and split gives [app_trade, app_order, app_fund_records].
            // ConfigResponseHandler overwrites this entry with the server's recommendKeys.
            if (operation.isNullOrEmpty()) {
                operation = "app_trade,app_order,app_fund_records"
                SharedPrefsUtils.getTools().saveString("KEY_RECOMMEND_OPERATION", operation)
            }
            return operation.split(",")
        }

    // GTD有效期
    fun getGtdExpireDay(): Int {
        // The key carries today's date, so a value saved yesterday is not found and -1 is returned
        // until saveGtdExpireDay runs today.
        val date = DateUtil.formatDateToStr(Date(), "yyyy-MM-dd")
        val key = String.format("KEY_GTD_EXPIRE_DAY_%s", date)

        return SharedPrefsUtils.getTools().getInteger(key, -1)
    }

    /**
     * Checks memory, then the stored JSON, then createDefault. An exception while reading or
     * parsing is swallowed by runCatching and leads to a default that is then cached. If parsing
     * yields null, the cache is set to null and an uncached default is returned.
     */
    fun getOrganizationInfo(): OrganizationInfoResponseV2 {
        if (organizationInfoCache != null) return organizationInfoCache!!
        runCatching {
            val json = SharedPrefsUtils.getTools().getString("KEY_ORGANIZATION_INFO")
            if (json.isNotEmpty()) {
                val info = gson.fromJson(json, OrganizationInfoResponseV2::class.java)
                organizationInfoCache = info
                return info ?: OrganizationInfoResponseV2.createDefault()
            }
        }
        return OrganizationInfoResponseV2.createDefault().also {
            organizationInfoCache = it
        }
    }

    fun getOrganizationShortName(): String {
        return getOrganizationInfo().shortName
    }

    /**
     * A stored debug config takes precedence. If it fails to parse, the error is swallowed and the
     * normal path runs. That path copies loadNavigationConfig's result with a new mutable function
     * map, so edits to that map do not reach rawNavigationConfig's map.
     */
    fun getNavigationConfig(): NavigationConfigResponse {
        if (this.navigationConfigWithFunctions != null) {
            return this.navigationConfigWithFunctions!!
        }
        runCatching {
            val json = SharedPrefsUtils.getTools().getString(debugNavigationConfigKey)
            if (json.isNotEmpty()) {
                val config = gson.fromJson(json, NavigationConfigResponse::class.java)
                this.navigationConfigWithFunctions = config
                return config!!
            }
        }
        val config = loadNavigationConfig()
        val configWithFunctions = config.copy(function = config.function.toMutableMap())
        this.navigationConfigWithFunctions = configWithFunctions
        return configWithFunctions
    }

    /**
     * Keeps the stored server config only when its version is strictly higher than the packaged
     * asset's. For example, stored 7 against asset 5 keeps the stored one, while 5 against 5 takes
     * the asset. A missing or unreadable source becomes an empty NavigationConfigResponse before
     * the comparison, and the result is cached even when an exception forces an empty config.
     */
    fun loadNavigationConfig(): NavigationConfigResponse {
        if (this.rawNavigationConfig != null) {
            return this.rawNavigationConfig!!
        }
        return runCatching {
            var app = loadNavigationConfigFromPrefs() ?: NavigationConfigResponse()
            var default = loadNavigationConfigFromAssets() ?: NavigationConfigResponse()
            if (app.version <= default.version) {
                app = default
            }
            this.rawNavigationConfig = app
            app
        }.getOrElse {
            NavigationConfigResponse().also {
                rawNavigationConfig = it
            }
        }
    }

    private fun loadNavigationConfigFromPrefs(): NavigationConfigResponse? {
        return runCatching {
            val json = SharedPrefsUtils.getTools().getString(navigationConfigKey)
            if (json.isNotEmpty()) {
                gson.fromJson(
                    json,
                    NavigationConfigResponse::class.java
                )
            } else null
        }.getOrNull()
    }

    /**
     * Reads the asset file named for the current environment and decrypts it before parsing. A
     * null or empty decryption result gives null.
     */
    private fun loadNavigationConfigFromAssets(): NavigationConfigResponse? {
        return runCatching {
            val configJson = FileUtils.readStringFromAssets(
                "config/navigationConfig_${AppConnEnvMgr.getCurrEnvValue()}", BaseApplication.get())
            val decryptedJson = decryptText(configJson)
            if (!decryptedJson.isNullOrEmpty()) {
                gson.fromJson(decryptedJson, NavigationConfigResponse::class.java)
            } else null
        }.getOrNull()
    }

    /**
     * Returns AESUtil.decrypt's result unchanged; loadNavigationConfigFromAssets treats a null or
     * empty result as no config.
     */
    fun decryptText(text: String): String? {
        return AESUtil.decrypt("YOUR_AES_KEY", text)
    }

    fun fetchInitialConfigs(onCompleted: Runnable): Disposable {
        DomainManager.fetchConfig()
        val navigationConfig = configLoader.navigationConfig()
        val organizationInfo = configLoader.requestOrganizationInfoV2()
        val requests = ArrayList<ObservableSource<out BaseResponse<*>>>()
        requests.add(navigationConfig)
        requests.add(organizationInfo)
        // Its SystemConfigResponse supplies the recommendKeys read by recommendOperations.
        val systemConfig = configLoader.requestSystemConfig("GNTJ")
        requests.add(systemConfig)

        // The default watch list is requested only when the stock manager allows early index init.
        // The doFinally below calls initIndexStockIfNeed with an empty list after this source
        // ends, whether it succeeds, fails or is disposed.
        if (SingleManager.getOptStockManager().canInitIndexStockBefore()) {
            val defaultWatchList = configLoader.requestDefaultWatchList()
                .doFinally {
                    // runs whether or not the default watch list arrived
                    SingleManager.getOptStockManager().initIndexStockIfNeed(emptyList())
                }
            requests.add(defaultWatchList)
        }

        // Cleared first so that an option from an earlier run is not served if this run's query
        // fails.
        orderQueryOptionCache = null
        // Pairs one server time response with one range response and wraps the parsed option in a
        // BaseResponse, so ConfigResponseHandler can route it by its OrderQueryOptionResp type.
        val queryOrderTimeOp = Observable.zip(
            configLoader.queryServerTime(),
            configLoader.requestOrderQueryRangeOption()
        ) { platformServerTimeResp, rangeResp ->
            // the server date is preferred, the local date is the fallback
            val snapshotServerTime = JsonUtils.getString(platformServerTimeResp.data, "serverDate")
                ?: DateUtil.formatDateToStr(Date(), "yyyy-MM-dd")
            // Throws if the range data has no value string, which turns into an error on this
            // source only.
            val rangeValue = rangeResp.data.get("value").asString
            // parse may return null, so refreshOffsetTime is applied only to a non-null option.
            val initOption = OrderQueryOptionParser.parse(snapshotServerTime, rangeValue)
            initOption?.refreshOffsetTime(snapshotServerTime)
            BaseResponse<OrderQueryOptionResp>().apply {
                data = initOption
            }
        }
        requests.add(queryOrderTimeOp)

        // mergeDelayError lets every request deliver its result even if another fails, and raises
        // the error only after all have ended. timeout fails the stream if 5 s pass without an
        // item, counting from subscription and from each item, and cancels the requests still
        // running. doFinally runs forceInit and then onCompleted after completion, error, timeout
        // or dispose.
        return Observable.mergeDelayError(requests)
            .timeout(5_000, TimeUnit.MILLISECONDS)
            .doFinally {
                SingleManager.getOptStockManager().forceInit()
                onCompleted.run()
            }
            .subscribe(ConfigResponseHandler())
    }

    private fun saveNavigationConfigJson(navigationConfig:String) {
        SharedPrefsUtils.getTools().saveString(navigationConfigKey, navigationConfig)
    }

    fun saveDebugNavigationConfig(json:String) {
        SharedPrefsUtils.getTools().saveString(debugNavigationConfigKey, json)
    }


    /**
     * Does nothing when the function map is empty. Otherwise it stores the JSON and the raw
     * config, then compares versions with getNavigationConfig's current result, which is the
     * cached copy, the debug copy, or the raw config just set. On a difference it saves the
     * content as the debug copy and serves a copy with a fresh mutable function map.
     */
    internal fun applyNavigationConfig(content: String) {
        val navigationConfig = gson.fromJson(content, NavigationConfigResponse::class.java)
        val menuItem = navigationConfig.function
        if (menuItem.isNotEmpty()) {
            saveNavigationConfigJson(content)
            this.rawNavigationConfig = navigationConfig
            // a new version also replaces the debug copy
            if (getNavigationConfig().version != navigationConfig.version) {
                saveDebugNavigationConfig(content)
                navigationConfigWithFunctions =
                    navigationConfig.copy(function = menuItem.toMutableMap(), version = navigationConfig.version)
            }
        }
    }

    fun fetchMiddlePlatformOrderConfigs() {
        val middlePlatformServer =
            configLoader.requestSystemConfigMiddlePlatform("AyersConOrder")
        val middlePlatformHKServer =
            configLoader.requestSystemConfigMiddlePlatform("HSConOrder")
        val middlePlatformOriginServer =
            configLoader.requestSystemConfigMiddlePlatform("Order")
        // The counter is shared with ContentCountConsumer. The three requests run on the io
        // scheduler and deliver on the main thread, and doFinally decides readiness after they all
        // end or one fails.
        val counter = Ref.IntRef()
        Observable.merge(
            middlePlatformServer,
            middlePlatformHKServer,
            middlePlatformOriginServer
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                middlePlatformReady = counter.element > 0
            }.subscribe(ContentCountConsumer(counter))
    }

    /**
     * Reads the list stored for today and returns false when nothing is stored or on any parse
     * error. The market is converted with StockUtils.convertMarketToServer, and both market and
     * symbol are compared ignoring case.
     */
    fun isVADerivative(market: String, symbol: String): Boolean {
        return runCatching {
            val date = DateUtil.formatDateToStr(Date(), "yyyy-MM-dd")
            val key = String.format("KEY_VA_DERIVATIVE_%s", date)
            val result = SharedPrefsUtils.getTools().getString(key)
            if (result.isNullOrEmpty()) return@runCatching false
            val type = VADerivativeListType().type
            val responseList = gson.fromJson(result, type) as List<VADerivativeResponse>
            return responseList.find {
                it.market.equals(StockUtils.convertMarketToServer(market), true) &&
                        it.symbol.equals(symbol, true)
            } != null
        }.getOrElse {
            false
        }
    }

    /**
     * Sends a request only when at least one of the four switches is on and today's value is
     * missing. Failed responses are filtered out and errors are dropped, so a later call tries
     * again.
     */
    fun fetchGtdExpireDayIfNeeded() {
        if (FeatureSwitch.isAnyEnabled(
                Feature.ORDER_TIME_GTD_HK,
                Feature.ORDER_TIME_GTC_US,
                Feature.ORDER_TIME_GTD_ASHARE,
                Feature.CONDITION_GTDORDER,
            )
        ) {
            // only need GTD expire day when feature switch is on
            if (getGtdExpireDay() != -1) return
            configLoader.queryGTDExpireDay()
                .filter(GtdSuccessFilter())
                .subscribe(
                    GtdExpireDayConsumer(),
                    SubscribeErrorIgnorer()
                )
        }
    }

    fun fetchVADerivativeIfNeeded() {
        if (FeatureSwitch.isEnabled(Feature.ORDER_DERIVATIVES_RISK_ALERTS_VA)) {
            val date = DateUtil.formatDateToStr(Date(), "yyyy-MM-dd")
            val key = String.format("KEY_VA_DERIVATIVE_%s", date)

            val vaJson = SharedPrefsUtils.getTools().getString(key)
            if (vaJson.isNullOrEmpty()) {
                // Sends a request only when nothing is stored under today's key. The key is built
                // before the request, so the data is saved under the date on which the fetch
                // started.
                configLoader.queryVADerivative()
                    .filter(VADerivativeSuccessFilter())
                    .subscribe(
                        VADerivativeSaver(key),
                        VaSubscribeErrorIgnorer()
                    )
            }
        }
    }

    internal fun saveOrganizationInfo(data: OrganizationInfoResponseV2) {
        // The memory cache is set before preferences, so getOrganizationInfo returns the new data
        // at once.
        organizationInfoCache = data
        val json = gson.toJson(data)
        SharedPrefsUtils.getTools().saveString("KEY_ORGANIZATION_INFO", json)
    }

    internal fun saveGtdExpireDay(data: GTDExpireDayResponse) {
        val date = DateUtil.formatDateToStr(Date(), "yyyy-MM-dd")
        val key = String.format("KEY_GTD_EXPIRE_DAY_%s", date)
        // A non-numeric orderExpiryDate such as "abc" is stored as 180, and "30" is stored as 30,
        // under the same date key that getGtdExpireDay reads.
        SharedPrefsUtils.getTools().saveInteger(key, data.orderExpiryDate.toIntOrNull() ?: 180)
    }
}
