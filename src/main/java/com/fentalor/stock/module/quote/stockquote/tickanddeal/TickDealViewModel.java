/*
 * Keeps the tick-and-deal screen's state for its activity and fragments. loadDeals builds a
 * request from the stock, filterState and newsReadStore, then publishes the result in deals and
 * failed. loadTimeLongs and loadUsQuote each fill their own LiveData. stock must be set before any
 * load, and pending calls are dropped when the view model is cleared.
 */
package com.fentalor.stock.module.quote.stockquote.tickanddeal;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dealfilter.DealFilterState;
import dealfilter.NewsReadStore;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * The tick-and-deal screen's state (activity scope): the stock, the deal query (newsReadStore and
 * the direction filter), the statistics it answers, the trading days to pick from and (US) the
 * stock's quote.
 */
public class TickDealViewModel extends ViewModel {

    /**
     * Set by TickDealActivity from its intent before anything loads; if it is null, every load
     * method throws.
     */
    public Stock stock;

    private final NewsReadStore newsReadStore = new NewsReadStore();
    private final MutableLiveData<DealFilterState> filterState = new MutableLiveData<>(new DealFilterState(java.util.Collections.emptyList(), 0, 1));
    private final MutableLiveData<DealStatistics> deals = new MutableLiveData<>();
    private final MutableLiveData<List<Long>> timeLongs = new MutableLiveData<>();
    private final MutableLiveData<QuoteInfo> usQuote = new MutableLiveData<>();
    private final MutableLiveData<Boolean> failed = new MutableLiveData<>();
    private final TickDealLoader loader = new TickDealLoader();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public NewsReadStore getNewsReadStore() {
        return newsReadStore;
    }

    /**
     * Returned as mutable so views can write a new filter; loadDeals reads its value at call time.
     */
    public MutableLiveData<DealFilterState> getFilterState() {
        return filterState;
    }

    public LiveData<DealStatistics> getDeals() {
        return deals;
    }

    public LiveData<List<Long>> getTimeLongs() {
        return timeLongs;
    }

    public LiveData<QuoteInfo> getUsQuote() {
        return usQuote;
    }

    /** True after a statistics call failed (until the next answer). */
    public LiveData<Boolean> getFailed() {
        return failed;
    }

    /** Asks the statistics of the current query. */
    public void loadDeals() {
        Map<String, Object> body = new HashMap<>();
        body.put("id", stock.getId());
        DealFilterState state = filterState.getValue();
        // A null filter value falls back to no directions and mode 1.
        body.put("directions", state == null ? java.util.Collections.emptyList() : state.getDirections());
        body.put("mode", state == null ? 1 : state.getMode());
        body.put("periodType", newsReadStore.getPeriodType());
        body.put("timestamp", newsReadStore.getTimestamp());
        // The loader answers on the main thread, which setValue requires.
        disposables.add(loader.statistics(body).subscribe(response -> {
            if (response.isSuccess()) {
                // failed is cleared before deals is set, so an observer of deals already sees
                // failed as false. A successful answer with null data sets deals to null, which
                // the list pages show as empty.
                failed.setValue(false);
                deals.setValue(response.getData());
            } else {
                // On an error answer or a thrown error, deals keeps its last value.
                failed.setValue(true);
            }
        }, e -> {
            YXLog.e("TickDealViewModel", "deals failed: " + e);
            failed.setValue(true);
        }));
    }

    /** Asks the trading days, latest first. */
    public void loadTimeLongs() {
        Map<String, Object> body = new HashMap<>();
        body.put("id", stock.getId());
        disposables.add(loader.tradeDays(body).subscribe(response -> {
            // Only a successful, non-empty list replaces timeLongs; anything else keeps the
            // previous days and is at most logged.
            if (response.isSuccess() && response.getData() != null && !response.getData().isEmpty()) {
                timeLongs.setValue(response.getData());
            }
        }, e -> YXLog.e("TickDealViewModel", "trade days failed: " + e)));
    }

    /** Asks the US stock's quote once at the user's level. */
    public void loadUsQuote() {
        // The user's permission level for the stock's market goes into the realtime stream
        // request.
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        // Stream results are moved to the main thread because LiveData.setValue must be called
        // there.
        disposables.add(QuoteModelHelper.getQuoteManager().requestStream(QuoteManager.buildRealtimeStream(stock, 1, permission))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((RealtimeStream stream) -> {
                    if (stream.isSuccessed() && stream.getSingleInfo() != null) {
                        usQuote.setValue(stream.getSingleInfo());
                    }
                }, e -> YXLog.e("TickDealViewModel", "quote failed: " + e)));
    }

    @Override
    protected void onCleared() {
        // Disposes every pending call, so no callback writes into a cleared view model.
        disposables.clear();
    }
}
