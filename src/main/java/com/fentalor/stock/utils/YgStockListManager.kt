/*
 * Keeps an in-memory list of smart-pick stocks for membership checks and mirrors it to per-user
 * secure preferences. fetchYgStockList loads the list from the server, stores the response in
 * memory, and then writes it to preferences on an IO thread. loadStockListInBackground restores
 * memory from preferences. Readers only see stockList, so containsStock returns false until one of
 * these paths has filled it. Load and save outcomes are only logged.
 */
package com.fentalor.stock.utils

import com.google.gson.reflect.TypeToken
import com.fentalor.stock.module.config.api.ConfigLoader
import com.yx.basic.base.BaseActivity
import com.yx.basic.common.SharedPrefsTools
import com.yx.basic.common.feature.Feature
import com.yx.basic.common.rx.RetryWithDelay
import com.yx.basic.model.http.engine.base.BaseResponse
import com.yx.basic.utils.GsonUtils
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.basic.utils.log.YXLog
import feature.FeatureSwitch
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * YgStockListManager 管理下拉到本地的智能投资股票列表
 */
object YgStockListManager {
    /**
     * Preferences are obtained lazily, on the first read or write rather than when the object is
     * initialised.
     */
    private val prefsProvider = lazy {
        SharedPrefsUtils.getTools()
    }

    private val prefs: SharedPrefsTools
        get() = prefsProvider.value

    /**
     * Null means nothing has been loaded, nothing is stored, or a response came without a list. It
     * is assigned by readStockList on an IO thread as well as by setStockList.
     */
    private var stockList: List<YgStockListBean.Stock>? = null

    private var subscription: Disposable? = null

    private val storageKey: String
        get() = SharedPrefsTools.buildUserKey("ygStockListKey")

    @JvmStatic
    fun fetchYgStockList(activity: BaseActivity) {
        // With the switch off, neither memory nor storage is touched.
        if (!FeatureSwitch.isEnabled(Feature.SMARTPICKS_ICON)) {
            return  // 不请求
        }
        // The request is bound to the activity lifecycle, and failures are resubscribed through
        // RetryWithDelay before reaching the consumer. Only the latest handle is kept for
        // disposeSubscription.
        subscription = ConfigLoader().requestYgStockList()
            .compose(activity.bindToLifecycle())
            .retryWhen(RetryWithDelay(3, 1000))
            .subscribe(StockListResponseConsumer)
    }

    @JvmStatic
    fun setStockList(list: List<YgStockListBean.Stock>?) {
        stockList = list
    }

    @JvmStatic
    fun getStockList(): List<YgStockListBean.Stock>? {
        return stockList
    }

    @JvmStatic
    fun disposeSubscription() {
        // Disposes only a live handle; with a null handle this does nothing.
        if (subscription?.isDisposed != true) {
            subscription?.dispose()
            subscription = null
        }
    }

    @JvmStatic
    fun containsStock(market: String?, symbol: String?): Boolean {
        if (market == null || symbol == null) {
            return false
        }
        // Market and symbol must both match ignoring case, so ("us", "aapl") matches US/AAPL. Null
        // arguments or an unloaded list give false.
        return stockList?.any { stock ->
            stock.market.equals(market, true) && stock.symbol.equals(symbol, true)
        } == true
    }

    @JvmStatic
    fun loadStockListInBackground() {
        Observable.create<Boolean> { emitter -> readStockList(emitter) }
            .subscribeOn(Schedulers.io())
            .subscribe(InitResultConsumer)
    }

    /**
     * An absent or empty stored string sets stockList to null. A parse failure emits false and
     * leaves the previous stockList in place, because the assignment never runs.
     */
    private fun readStockList(rxResult: ObservableEmitter<Boolean>) {
        runCatching {
            val json = prefs.getStringForSecure(storageKey)
            stockList = if (json.isNullOrEmpty()) {
                null
            } else {
                // The TypeToken subclass keeps the element type, which a plain List class would
                // lose to erasure.
                val type = YgStockListTypeToken().type
                GsonUtils.getGson().fromJson<List<YgStockListBean.Stock>>(json, type)
            }
            rxResult.onNext(true)
            rxResult.onComplete()
        }.onFailure {
            rxResult.onNext(false)
            rxResult.onComplete()
        }
    }

    private fun saveStockListAsync(list: List<YgStockListBean.Stock>?) {
        Observable.create<Boolean> { emitter -> writeStockList(list, emitter) }
            .subscribeOn(Schedulers.io())
            .subscribe(SaveResultConsumer)
    }

    private fun writeStockList(list: List<YgStockListBean.Stock>?, emitter: ObservableEmitter<Boolean>) {
        runCatching {
            // An empty list removes the key instead of storing an empty array, so the next read
            // yields null rather than an empty list.
            if (list.isNullOrEmpty()) {
                prefs.removeForSecure(storageKey)
            } else {
                prefs.saveStringForSecure(storageKey, GsonUtils.getGson().toJson(list))
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.onFailure {
            emitter.onNext(false)
            emitter.onComplete()
        }
    }

    private class YgStockListTypeToken : TypeToken<List<YgStockListBean.Stock?>?>()

    private object StockListResponseConsumer : Consumer<BaseResponse<*>> {
        override fun accept(response: BaseResponse<*>) {
            // Failed responses change nothing. A successful one without data sets the list to
            // null, which also removes the stored copy.
            if (response.isSuccess) {
                val bean = response.data as YgStockListBean?
                setStockList(bean?.list)
                saveStockListAsync(getStockList())
            }
        }
    }

    private object InitResultConsumer : Consumer<Boolean> {
        override fun accept(result: Boolean) {
            YXLog.d("SmartInvestmentUtil", "initYgStockList result = $result")
        }
    }

    private object SaveResultConsumer : Consumer<Boolean> {
        override fun accept(result: Boolean) {
            YXLog.d("SmartInvestmentUtil", "saveYgStockList result = $result")
        }
    }
}
