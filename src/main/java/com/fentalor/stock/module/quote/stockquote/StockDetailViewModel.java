package com.fentalor.stock.module.quote.stockquote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import bsq.PageModel;

import com.fentalor.stock.module.option.fragment.IOptionViewModel;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.StockWarrant;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.ChipDistributionData;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

/**
 * The stock page's shared state (owned by StockDetailFragment; its sections climb their parents
 * for it): the stock, its quote watched at the user's permission level, the level it was served
 * at, the underlying's quote (warrants, CBBCs), a warrant's terms and the chip distribution.
 */
public class StockDetailViewModel extends ViewModel implements IOptionViewModel {

    private static final String TAG = "StockDetailViewModel";

    /** Set by the page before its sections' views are built. */
    public Stock stock;

    private final MutableLiveData<QuoteInfo> quoteInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<QuoteInfo> relatedQuoteLiveData = new MutableLiveData<>();
    private final MutableLiveData<StockWarrant> warrantLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> levelLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> viewPagerState = new MutableLiveData<>();
    private final MutableLiveData<ChipDistributionData.ListData> chipLiveData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable chipDisposable;
    private final NewsHttpLoader newsLoader = new NewsHttpLoader();

    public LiveData<QuoteInfo> getQuoteInfoLiveData() {
        return quoteInfoLiveData;
    }

    /** The underlying's quote of a warrant or CBBC. */
    public LiveData<QuoteInfo> getRelatedQuoteLiveData() {
        return relatedQuoteLiveData;
    }

    public LiveData<StockWarrant> getWarrantLiveData() {
        return warrantLiveData;
    }

    /** The permission level the quote was served at. */
    public LiveData<Integer> getLevelLiveData() {
        return levelLiveData;
    }

    /** The pager's scroll state of the page's sections. */
    public MutableLiveData<Integer> getViewPagerState() {
        return viewPagerState;
    }

    /**
     * Watches the stock's quote: live at the resend period from level 2 up, polled delayed
     * below it. Dispose the result to stop.
     */
    public Disposable watchQuote() {
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        RealtimeStream stream = QuoteManager.buildRealtimeStream(stock, 1, permission);
        int freq = GlobalSettingManager.get().getQuoteResendFreq();
        if (permission < 2) {
            stream.setSubscribeEnable(false);
            freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
        }
        return QuoteModelHelper.getQuoteManager().beginWatchStream(stream, freq)
                .filter(RealtimeStream::isSuccessed)
                .subscribe(this::onQuote, e -> YXLog.e(TAG, "quote failed: " + e));
    }

    private void onQuote(RealtimeStream stream) {
        QuoteInfo info = stream.getSingleInfo();
        if (info == null || info.getQuote_data() == null) {
            return;
        }
        quoteInfoLiveData.postValue(info);
        levelLiveData.postValue(info.getLevel());
        PageModel old = pageModelLiveData.getValue();
        boolean realtime = !info.getQuote_data().isDelay();
        boolean brokerQueue = stock.isHKStock() && stock.isStandStock() && info.getLevel() >= 2;
        if (old == null || old.isRealtime() != realtime || old.isBrokerQueue() != brokerQueue) {
            pageModelLiveData.postValue(new PageModel(realtime, brokerQueue, false, false));
        }
        StockData terms = info.getQuote_data().getWarrantData();
        if (terms != null && terms.getRelative_stock_data() != null) {
            relatedQuoteLiveData.postValue(terms.getRelative_stock_data());
        }
    }

    /** Loads a warrant's or CBBC's terms. */
    public void loadWarrant() {
        disposables.add(newsLoader.getStockWarrant(stock.getId())
                .subscribe(response -> {
                    if (response.isSuccess()) {
                        warrantLiveData.setValue(response.getData());
                    }
                }, e -> YXLog.e(TAG, "warrant failed: " + e)));
    }

    /** The latest day's chip distribution. */
    public LiveData<ChipDistributionData.ListData> getChipLiveData() {
        return chipLiveData;
    }

    /** Loads the chip distribution (one load at a time). */
    public void loadChip() {
        if (chipDisposable != null && !chipDisposable.isDisposed()) {
            return;
        }
        chipDisposable = newsLoader.getChipDistribution(stock.getId()).subscribe(response -> {
            List<ChipDistributionData.ListData> days = response.isSuccess() && response.getData() != null ? response.getData().getList() : null;
            if (days != null && !days.isEmpty()) {
                chipLiveData.setValue(days.get(days.size() - 1));
            }
        }, e -> YXLog.e(TAG, "chip failed: " + e));
    }

    /** Stops a chip load under way. */
    public void disposeChip() {
        if (chipDisposable != null) {
            chipDisposable.dispose();
        }
    }

    // ---- the quote tab (StockTraditionalQuoteFragment and its views) ----

    private final MutableLiveData<PageModel> pageModelLiveData = new MutableLiveData<>();
    private final MutableLiveData<Object> quoteRefreshLiveData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshEnabledLiveData = new MutableLiveData<>(true);
    private final MutableLiveData<Integer> scoreLiveData = new MutableLiveData<>();
    private final Observer<Object> quoteRefreshObserver = ignored -> loadQuoteInfo();

    public StockDetailViewModel() {
        quoteRefreshLiveData.observeForever(quoteRefreshObserver);
    }

    /** The quote of the stock with this key (the page's stock id). */
    public LiveData<QuoteInfo> quoteInfoLiveData(String key) {
        return quoteInfoLiveData;
    }

    /** The quote as served (its time and level), which the tick list follows. */
    public LiveData<QuoteInfo> getQuoteSourceLiveData() {
        return quoteInfoLiveData;
    }

    public LiveData<PageModel> getPageModelLiveData() {
        return pageModelLiveData;
    }

    /** Any value set here loads the quote again. */
    public MutableLiveData<Object> quoteRefreshLiveData() {
        return quoteRefreshLiveData;
    }

    /** Whether pull-to-refresh may start (the quote tab is scrolled to its top). */
    public MutableLiveData<Boolean> getRefreshEnabledLiveData() {
        return refreshEnabledLiveData;
    }

    /** The stock's analysis score (none is served yet). */
    public MutableLiveData<Integer> getScoreLiveData() {
        return scoreLiveData;
    }

    /** Asks the stock's quote once at the user's level. */
    public void loadQuoteInfo() {
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        disposables.add(QuoteModelHelper.getQuoteManager().requestStream(QuoteManager.buildRealtimeStream(stock, 1, permission))
                .subscribe(stream -> {
                    if (stream.isSuccessed()) {
                        onQuote(stream);
                    }
                }, e -> YXLog.e(TAG, "quote failed: " + e)));
    }

    /** Asks the quote again when the user's level differs from the one the quote was served at. */
    public void refreshQuoteLevel() {
        Integer served = levelLiveData.getValue();
        if (served != null && served != SingleManager.getUserInfo().getQuotePermission(stock.getMarket())) {
            loadQuoteInfo();
        }
    }

    /** The stock's intraday points at the user's level, answered on the main thread. */
    public Single<List<TimeSharingData>> requestTimeSharing() {
        int permission = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        MultipleTimeSharingStream stream = QuoteManager.buildMultipleTimeSharingStream(
                java.util.Collections.singletonList(stock), 1, permission);
        return QuoteModelHelper.getQuoteManager().requestStream(stream)
                .map(s -> {
                    List<TimeSharingData> points = s.getDataInfos() == null ? null : s.getDataInfos().get(stock.getId());
                    return points == null ? java.util.Collections.<TimeSharingData>emptyList() : points;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onCleared() {
        quoteRefreshLiveData.removeObserver(quoteRefreshObserver);
        disposeChip();
        disposables.clear();
    }


    private final MutableLiveData<Long> maturityDate = new MutableLiveData<>();

    private final MutableLiveData<QuoteInfo> relatedQuote = new MutableLiveData<>();

    private final MutableLiveData<Stock> relatedStock = new MutableLiveData<>();

    private final MutableLiveData<Integer> maturityPeriodType = new MutableLiveData<>(0);

    private final MutableLiveData<Integer> optionChainLen = new MutableLiveData<>(0);

    @Override
    public MutableLiveData<Long> getMaturityDateLiveData() {
        return maturityDate;
    }

    @Override
    public MutableLiveData<QuoteInfo> getOptionRelatedQuote() {
        return relatedQuote;
    }

    @Override
    public MutableLiveData<Stock> getOptionRelatedStock() {
        return relatedStock;
    }

    @Override
    public MutableLiveData<Integer> getMaturityPeriodTypeLiveData() {
        return maturityPeriodType;
    }

    @Override
    public MutableLiveData<Integer> getOptionChainLen() {
        return optionChainLen;
    }
}
