/*
 * Holds the option-chain screen's state as LiveData and keeps it fed for one underlying at a time.
 * start() drops the previous underlying's subscriptions, watches a realtime quote stream that
 * feeds optionRelatedQuote, and requests the maturity list, which fills maturitiesLiveData and
 * picks a maturity if none is chosen yet. selectMaturity() changes the chosen date, and
 * onCleared() ends all subscriptions. LiveData values are set directly, so start() and
 * selectMaturity() must run on the main thread.
 */
package com.fentalor.stock.module.option

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.fentalor.stock.module.option.fragment.IOptionViewModel
import com.yx.basic.common.SingleManager
import com.yx.basic.model.quote.QuoteModelHelper
import com.yx.basic.utils.SharedPrefsUtils
import com.yx.quote.domainmodel.manager.QuoteManager
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The option-chain screen's state: the underlying, its live quote (at the user's US quote level),
 * the maturities the quote service lists for it and the one chosen (the nearest at first), the
 * maturity kind (0, all) and the strikes a request asks (the saved page count, 0 = all).
 */
class OptionChainViewModel : ViewModel(), IOptionViewModel {

    override val maturityDateLiveData = MutableLiveData<Long?>()
    override val optionRelatedQuote = MutableLiveData<QuoteInfo?>()
    override val optionRelatedStock = MutableLiveData<Stock?>()
    override val maturityPeriodTypeLiveData = MutableLiveData<Int?>(0)
    /**
     * Read from preferences once, when the model is built; a value saved later is not seen by this
     * instance.
     */
    override val optionChainLen = MutableLiveData(SharedPrefsUtils.getTools().getInteger(KEY_PAGE_COUNT, 0))

    /**
     * Only this class writes the list; others get the read-only view below.
     */
    private val maturities = MutableLiveData<List<Long>>()
    val maturitiesLiveData: LiveData<List<Long>> get() = maturities

    private val disposables = CompositeDisposable()

    /** Starts on the underlying: its quote is watched and its maturities are loaded. */
    fun start(stock: Stock) {
        // A repeat call for the same underlying keeps the running subscriptions instead of
        // restarting them.
        if (optionRelatedStock.value?.id == stock.id) return
        // clear(), unlike dispose(), leaves the container usable for the new subscriptions added
        // below.
        disposables.clear()
        optionRelatedStock.value = stock
        val stream = QuoteManager.buildRealtimeStream(stock, 1, SingleManager.getUserInfo().usQuotePermission)
        // The filter drops failed or empty pushes, so infos[0] exists; errors are swallowed, and
        // after one the stream ends and the quote keeps its last value.
        disposables.add(
            QuoteModelHelper.getQuoteManager().beginWatchStream(stream)
                .filter { it.isSuccessed && !it.infos.isNullOrEmpty() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ optionRelatedQuote.value = it.infos[0] }, { })
        )
        val body = JsonObject()
        body.addProperty("id", stock.id)
        disposables.add(
            QuoteModelHelper.getQuoteHttpLoader().service.optionMaturities(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ envelope ->
                    val list = mutableListOf<Long>()
                    // Any answer without code 0 publishes an empty list; a failed request does the
                    // same in the error handler.
                    if (envelope.has("code") && envelope.get("code").asInt == 0) {
                        envelope.getAsJsonObject("data").getAsJsonArray("maturities").forEach { list.add(it.asLong) }
                    }
                    maturities.value = list
                    // Only the first answer chooses the nearest maturity, and 0L when the list is
                    // empty; a date already picked through selectMaturity is kept.
                    if (maturityDateLiveData.value == null) {
                        maturityDateLiveData.value = list.firstOrNull() ?: 0L
                    }
                }, { maturities.value = emptyList() })
        )
    }

    fun selectMaturity(date: Long) {
        // Setting the same date again would re-notify observers, so it is skipped.
        if (maturityDateLiveData.value != date) maturityDateLiveData.value = date
    }

    override fun onCleared() {
        disposables.dispose()
    }

    companion object {
        /**
         * The key under which the strike count read at construction is saved.
         */
        const val KEY_PAGE_COUNT = "key_option_chain_page_count"
    }
}
