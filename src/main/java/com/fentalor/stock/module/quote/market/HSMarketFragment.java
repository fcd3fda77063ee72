/*
 * Shows the "hs" market page as one RecyclerView of mixed rows: header rows (an optional index
 * carousel, the entrance buttons and a StockFilter summary) followed by ranked lists that plateMap
 * groups by rank code. When the page becomes visible, initData builds the rows once and refreshAll
 * starts the rank stream, the index realtime and trend streams and a periodic finance poll; hiding
 * or stopping the page clears them again. Rank results are written into plateMap on the main
 * thread, updateItemsList rebuilds items in a fixed order and notifies the adapter, and
 * requestTrends loads intraday trends for CONNECT_ALL rows into trendCache. Clicks go to small
 * NextObserver classes in this package, which call back through static accessors.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.AllStockFilter;
import com.fentalor.stock.bean.market.AllStockItem;
import com.fentalor.stock.bean.market.LazyFactory;
import com.fentalor.stock.bean.market.ListUtils;
import com.fentalor.stock.bean.market.MarketIndexItem;
import com.fentalor.stock.bean.market.MarketItem;
import com.fentalor.stock.bean.market.MultiOverviewItem;
import com.fentalor.stock.bean.market.HotPanelItem;
import com.fentalor.stock.bean.market.SectionTitle;
import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.bean.market.StockFilter;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.adapter.SortGridAdapter;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketDecoration;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.monitor.MonitorElfActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.warrant.view.MultiPercentBar;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.RecyclerViewUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.callback.OnCommonCallback;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.SubscribableStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

import quoteformat.ColorAmountFormatter;

import ranksort.RankSortHelper;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.jakewharton.rxbinding4.view.RxView;

public class HSMarketFragment extends BaseFragment implements OnRefreshListener, TrendView.OnLongPressListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View rootView;
    private SlimAdapter adapter;
    /**
     * The flat row list the adapter draws, rebuilt from headerItems and the plateMap lists, so
     * adapter positions index straight into it; MarketDecoration and the span lookup read it too.
     */
    private List items = new ArrayList<>();
    /**
     * Rows pinned at the top, filled once in initData; their count is where the plate rows begin
     * when CONNECT_ALL is empty.
     */
    private List headerItems = new ArrayList<>();


    //  指数
    private MarketIndexItem indexItem;
    /**
     * Summary row that the periodic finance poll in startRankRefresh updates in place.
     */
    private StockFilter scmInfoItem;
    /**
     * Row object for the entrance buttons; bindEntrance ignores its contents and only wires the
     * views.
     */
    private ListUtils entranceItem;
    /**
     * The keys are fixed in initData: CONCEPT_ALL, INDUSTRY_ALL, CONNECT_ALL and HS_ALL.
     * applyRankData and updateItemsList cast get() straight to a List, so every rank code that
     * comes back must be one of these keys. applyRankData runs in doOnNext after observeOn, so
     * the map is written on the main thread.
     */
    private Map plateMap = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Keyed by market concatenated with code; values are TrendCacheRef wrappers written by
     * onTrendLoaded and read by bindStockItem and isTrendStale.
     */
    private Map trendCache = new HashMap<>();

    /**
     * Null until the first HS_ALL rank result, so updateItemsList leaves the overview row out
     * until then.
     */
    private LazyFactory overviewItem;
    /**
     * Adapter of the sort grid; its selected position and sort key decide the HS_ALL rank request
     * and how AllStockItem rows fill their second and index columns.
     */
    private SortGridAdapter sortState;
    /**
     * Filter header row that applyRankData puts back at the head of the HS_ALL list after each
     * clear, so the same object stays in the list.
     */
    private AllStockFilter allItem = new AllStockFilter("HS_ALL", "hs");
    /**
     * Created on first use in showRankPopup and reused afterwards.
     */
    private RankIndexPopup rankPopup;
    /**
     * Reset to true whenever a new sort is chosen; sent as 1 (descending) or 0 in the HS_ALL
     * RankInfo and inverted into the ascending flag by PlateRankObserver.
     */
    private boolean sortDescending = true;
    /**
     * Set false while the rank popup is open; realtime, trend and finance updates skip adapter
     * notifications then, though a change in row count in updateItemsList still redraws.
     */
    private boolean listActive = true;
    /**
     * Holds the streaming subscriptions; dispose calls clear rather than dispose, so the same
     * composite can take the next refreshAll's subscriptions.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * First quote of the hot ETF rank; once set, later taps open the ETF page without a new
     * request.
     */
    private volatile QuoteInfo hotEtfQuote;
    /**
     * Guards initData so headers and plate lists are built only once even though every visible
     * change calls it.
     */
    private boolean initialized = false;
    /**
     * The running rank stream, kept so requestRankStreams can cancel it before starting a new one
     * and only one rank stream runs.
     */
    private Disposable rankDisposable;
    /**
     * Pending one-shot hot ETF request, disposed before a new one is sent.
     */
    private Disposable hotEtfDisposable;

    /**
     * Fills a hot plate cell with the plate name, its change and colour, and the leading stock's
     * name and change rate; a tap, throttled to one per 500 ms, goes to HotPanelItemObserver.
     */
    private void bindHotPanel(final HotPanelItem item, IViewInjector injector) {
        Stock stock = item.getQuote().getStock();
        injector.text(R.id.tv_panel_name, stock.getName())
                .text(R.id.tv_roc, ColorAmountFormatter.formatChange(item.getQuote()))
                .textColor(R.id.tv_roc, ColorAmountFormatter.getChangeColor(item.getQuote()))
                .text(R.id.tv_stock_percent, ColorAmountFormatter.formatLeadingChangeRate(ColorAmountFormatter.getLeadingStock(item.getQuote())))
                .textColor(R.id.tv_stock_percent, ColorAmountFormatter.getLeadingChangeRateColor(ColorAmountFormatter.getLeadingStock(item.getQuote())))
                .text(R.id.tv_stock_name, ColorAmountFormatter.getLeadingStockName(ColorAmountFormatter.getLeadingStock(item.getQuote())));
        // A new click subscription is made on every bind of the cell, and it is not added to
        // disposables.
        RxView.clicks(injector.findViewById(R.id.ll_hot_panel_item))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new HotPanelItemObserver(this, item, stock));
    }

    /**
     * Lets through only successful trend results for the index stocks.
     */
    private static boolean isTrendSuccess(MultipleTimeSharingStream stream) {
        return stream.isSuccessed();
    }

    /**
     * Polls the finance info endpoint right away and then every getMarketRankRefreshFreq seconds,
     * and ends at DESTROY or when dispose clears the composite. Each successful response updates
     * scmInfoItem and redraws its row.
     */
    private void startRankRefresh() {
        Observable.interval(0, GlobalSettingManager.get().getMarketRankRefreshFreq(), TimeUnit.SECONDS)
                .flatMap(i -> queryScmFinance(i))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .filter(response -> isResponseOk(response))
                .subscribe(new NextObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Added to the composite so that dispose in onStop, in hiding or in
                        // refreshAll stops the polling before a new poll is started.
                        getDisposables(HSMarketFragment.this).add(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        onNext((BaseResponse) o);
                    }

                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        getScmItem(HSMarketFragment.this).updateScmInfo(
                                (ScmResponse) response.getData()
                        );
                        // The row is redrawn only if it is in the list, which initData ensures,
                        // and only while the list is active; otherwise the new data shows at the
                        // next bind.
                        if (getItems(HSMarketFragment.this).contains(getScmItem(HSMarketFragment.this))) {
                            int index = getItems(HSMarketFragment.this).indexOf(getScmItem(HSMarketFragment.this));
                            if (isListActive(HSMarketFragment.this)) {
                                getAdapter(HSMarketFragment.this).notifyItemChanged(index);
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(HSMarketFragment.this.TAG, e.toString());
                    }
                });
    }

    /**
     * The interval tick is ignored; each tick builds a new loader and sends the same query with
     * argument "2".
     */
    private static ObservableSource<? extends BaseResponse> queryScmFinance(Long i) {
        return new MarketLoader().queryScmFinanceInfo("2");
    }

    /**
     * Drops failed realtime results and those whose isDataSource flag is false.
     */
    private static boolean isRealtimeValid(RealtimeStream stream) {
        return stream.isSuccessed() && stream.isDataSource();
    }

    /**
     * Guards openHotEtfRank, which reads element 0 of the rank list.
     */
    private static boolean hasRankInfo(MultipleRankStream stream) {
        return Check.isNotEmpty(stream.getRankInfoList());
    }

    /**
     * Failures are logged here before being filtered out; a successful result with an empty,
     * non-null list still passes.
     */
    private boolean isRankValid(MultipleRankStream stream) {
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
        }
        return stream.isSuccessed() && stream.getRankInfoList() != null;
    }

    /**
     * Opens the stock rank list for one plate, passing the plate tag as "platecode" together with
     * its title, sort type and direction.
     */
    private void openStockRankList(SectionTitle item, int sortType, boolean asc) {
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hs")
                .putExtra("SORT_TYPE", sortType)
                .putExtra("SORT_ASC", asc)
                .putExtra("platecode", item.getTag())
                .putExtra("title", item.getTitle());
        mActivity.startActivity(intent);
    }

    static SortGridAdapter getSortState(HSMarketFragment hsMarketFragment) {
        return hsMarketFragment.sortState;
    }

    static boolean isSortDescending(HSMarketFragment hsMarketFragment) {
        return hsMarketFragment.sortDescending;
    }

    /**
     * Caches the first quote of the first rank so that later taps in requestHotEtf open the page
     * directly.
     */
    private void openHotEtfRank(MultipleRankStream stream) {
        hotEtfQuote = ((RankInfo) stream.getRankInfoList().get(0)).getQuoteInfo(0);
        ETFRankActivity.start(mActivity, "hs", hotEtfQuote.getStock().getName(), hotEtfQuote.getStock().getCode(), "");
    }

    /**
     * The stock picker is shown only when SMARTPICKS_STOCKSCREENER is supported and at least one
     * of OPTIONAL_CN or OPTIONAL_ZHT is; each of the three entries is throttled to one tap per 500
     * ms.
     */
    private void bindEntrance(ListUtils ent, IViewInjector injector) {
        boolean showStockScreener = SingleManager.getFeatureStrategy().isSupportFeature(Feature.SMARTPICKS_STOCKSCREENER)
                && SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.OPTIONAL_CN, Feature.OPTIONAL_ZHT);
        injector.findViewById(R.id.layout_stock_pick).setVisibility(showStockScreener ? View.VISIBLE : View.GONE);
        RxView.clicks(injector.findViewById(R.id.layout_range_roc))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new RangeRankObserver(this));
        RxView.clicks(injector.findViewById(R.id.layout_hot_etf))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new HotEtfObserver(this));
        RxView.clicks(injector.findViewById(R.id.layout_stock_pick))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new StockScreenerObserver(this));
    }

    /**
     * Does nothing if the composite is missing or already disposed; clear leaves it usable for
     * later subscriptions.
     */
    private void dispose() {
        if (disposables == null || disposables.isDisposed()) {
            return;
        }

        disposables.clear();
    }

    /**
     * Passes the ids of all index stocks plus the tapped position, so the detail page opens on the
     * tapped stock within that list.
     */
    private void openIndexStockDetail(MarketIndexItem it, Integer pos) {
        StockDetailActivity.startActivity(mActivity,
                com.fentalor.stock.utils.ListUtils.map(it.getStocks(), stock -> getStockId((Stock) stock)), pos);
    }


    static void setListActive(HSMarketFragment hsMarketFragment, boolean b) {
        hsMarketFragment.listActive = b;
    }

    /**
     * Handles a choice in the rank popup by selecting grid cell 7 (the cell that opens the popup
     * in onEntranceClick), storing the chosen key, resetting to descending and restarting the rank
     * streams.
     */
    private void onSortSelected(int which, Integer key) {
        sortState.setSelectedPosition(7);
        sortState.setCustomSortKey(key);
        sortDescending = true;

        requestRankStreams();
    }

    private void bindMarketOverview(MultiOverviewItem it, IViewInjector injector) {
        MultiPercentBar multiPercentBar = (MultiPercentBar) injector.findViewById(R.id.percent_bar);
        multiPercentBar.setData(it);
        throw null;
    }

    static void setRankDisposable(HSMarketFragment hsMarketFragment, Disposable d) {
        hsMarketFragment.rankDisposable = d;
    }

    private void onHotEtfError(Throwable throwable) {
        YXLog.e(TAG, throwable);
    }

    public static void showMonitorMenu(HSMarketFragment hsMarketFragment, MonitorItem it, View v) {
        hsMarketFragment.showMonitorMenuItem(it, v);
    }

    /**
     * The popup is built once; its dismiss override sets listActive back to true, undoing what
     * onEntranceClick set before showing it.
     */
    private void showRankPopup(View entranceView) {
        if (rankPopup == null) {
            rankPopup = new RankIndexPopup(mActivity, (di, tag) -> onSortSelected(di, (Integer) tag)) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    HSMarketFragment.setListActive(HSMarketFragment.this, true);
                }
            };
        }
        rankPopup.showAsDropDown(entranceView);
    }

    /**
     * Opens the full CONNECT_ALL list with no sort extras, titled with the hs_shares_all string.
     */
    private void openAllStockList(View v) {
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hs");
        intent.putExtra("platecode", "CONNECT_ALL");
        intent.putExtra("title", ResourceUtils.getString(R.string.hs_shares_all));
        mActivity.startActivity(intent);
    }

    /**
     * Streams quotes and trends for the index carousel stocks at a rate set by the permission
     * subType. Type 0 polls at the delayed realtime rate with push off, type 1 uses rate 0 with
     * push off, and any other value enables push with the resend rate.
     */
    private void watchRealtimeStreams(int subType) {
        RealtimeStream realtimeStream = QuoteManager.buildRealtimeStream((Collection)indexItem.getStocks(), 1, subType);
        int refreshFreq = 0;
        if (subType == 0) {
            refreshFreq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            realtimeStream.setSubscribeEnable(false);
        } else if (subType == 1) {
            realtimeStream.setSubscribeEnable(false);
            refreshFreq = 0;
        } else {
            refreshFreq = GlobalSettingManager.get().getQuoteResendFreq();
            realtimeStream.setSubscribeEnable(true);
        }
        // Realtime results are filtered, moved to the main thread and bound to the fragment
        // lifecycle before onRealtimeUpdate redraws row 0.
        disposables.add(QuoteModelHelper.getQuoteManager()
                .beginWatchStream(realtimeStream, refreshFreq)
                .filter(it -> isRealtimeValid(it))
                .compose(RxSchedulers.io_main())
                .compose(bindToLifecycle())
                .subscribe(stream -> this.onRealtimeUpdate((RealtimeStream) stream), Throwable::printStackTrace));
        // The trend stream uses rate 0 for subType 1 and getTrendFreq otherwise, and onTrendStream
        // handles it on the main thread.
        disposables.add(QuoteModelHelper.getQuoteManager()
                .beginWatchStream(
                        QuoteManager.buildMultipleTimeSharingStream((Collection)indexItem.getStocks(), 1, subType),
                        subType == 1 ? 0 : GlobalSettingManager.get().getTrendFreq())
                .filter(stream -> isTrendSuccess(stream))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream -> onTrendStream((MultipleTimeSharingStream) stream)));
    }

    public static void bindMultiOverview(HSMarketFragment hsMarketFragment, MultiOverviewItem it, IViewInjector injector) {
        hsMarketFragment.bindMarketOverview(it, injector);
    }

    static void bindMonitorCard(HSMarketFragment hsMarketFragment, MonitorItem it, IViewInjector injector) {
        hsMarketFragment.bindMonitorContent(it, injector);
    }

    /**
     * The index row is bound entirely by bindIndexRecycler.
     */
    private void bindIndexItem(MarketIndexItem it, IViewInjector injector) {
        bindIndexRecycler(it, injector);
    }

    /**
     * Binds the HS_ALL filter header: a title tap opens the full list with the current sort, and
     * the grid shares the sortState adapter, so a selection made here affects every AllStockItem
     * row.
     */
    private void bindAllStockFilter(AllStockFilter it, IViewInjector injector) {
        TextView titleTv = (TextView) injector.findViewById(R.id.tv_title);
        titleTv.setText(it.getTitle());
        RxView.clicks(titleTv)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new PlateRankObserver(this, it));
        GridView gridView = (GridView) injector.findViewById(R.id.grid);
        gridView.setAdapter(sortState);
        gridView.setOnItemClickListener(
                (parent, view, position, id) -> onEntranceClick(injector, (AdapterView) parent, view, position, id));
    }

    /**
     * A tap anywhere on the title row, throttled to 500 ms, goes to PlateClickObserver, which
     * chooses a target by the row's tag.
     */
    private void bindPlateTitle(final SectionTitle item, IViewInjector injector) {
        TextView titleTv = (TextView) injector.findViewById(R.id.tv_title);
        titleTv.setText(item.getTitle());
        RxView.clicks(injector.itemView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new PlateClickObserver(this, item));
    }

    private static void finishRefreshLayout(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
    }

    /**
     * Shows the rise and fall counts, the update time and the overview chart that updateOverview
     * last stored.
     */
    private void bindOverviewItem(LazyFactory item, IViewInjector injector) {
        injector.text(R.id.fall_count_tv, item.getFallCount());
        injector.text(R.id.rise_count_tv, item.getRiseCount());
        injector.text(R.id.time_tv, item.getUpdateTime());
        MarketOverviewView fundLayout = (MarketOverviewView) injector.findViewById(R.id.market_overview);
        fundLayout.updateData(item.getOverviewData());
    }

    static boolean isListActive(HSMarketFragment hsMarketFragment) {
        return hsMarketFragment.listActive;
    }

    /**
     * Binds the summary row: a row tap opens the CONNECT_ALL list, the layout_sz title gets a 12
     * dp info icon that opens a tip dialog, and the StockFilter fills its own content view.
     */
    private void bindScmInfo(final StockFilter it, IViewInjector injector) {
        String tip = getString(R.string.hs_stock_all_tip_pattern, ResourceUtils.getTipArgument());
        injector.text(R.id.tv_second, tip);
        injector.findViewById(R.id.ll_item).setOnClickListener(v -> openAllStockList(v));
        ResourceUtils.setEndDrawable(mActivity, (TextView) injector.findViewById(R.id.layout_sz)
                        .findViewById(R.id.tv_title),
                R.drawable.ic_about, DensityUtils.dp2px(12), DensityUtils.dp2px(12));
        injector.findViewById(R.id.layout_sz).findViewById(R.id.tv_title).setOnClickListener(v -> showSzTips(v));

        it.bindContent(injector.findViewById(R.id.layout_content));
    }

    /**
     * Creating the item lazily is what makes the overview row appear only after HS_ALL data first
     * arrives; later results only update it.
     */
    private void updateOverview(RankInfo it) {
        if (overviewItem == null) {
            overviewItem = new LazyFactory("hs");
        }
        overviewItem.update(it);
    }

    /**
     * Builds the initial rows once, and needs adapter to be set already, which initBaseView does.
     * CONNECT_ALL starts empty and without a title, the two plate groups start with only their
     * titles, and HS_ALL starts with the filter header.
     */
    private void initData() {
        if (!initialized) {
            initialized = true;
            sortState = new SortGridAdapter(mActivity);

            indexItem = new MarketIndexItem("hs");
            scmInfoItem = new StockFilter();
            entranceItem = new ListUtils();

            // The index row is added only when MARKET_CN_INDEX is supported; refreshAll checks the
            // same feature before starting the streams that redraw position 0.
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN_INDEX)) {
                headerItems.add(indexItem);
            }
            headerItems.add(entranceItem);
            headerItems.add(scmInfoItem);
            plateMap.put("CONCEPT_ALL", new ArrayList<>());
            ((List) plateMap.get("CONCEPT_ALL")).add(new SectionTitle("CONCEPT_ALL", "hs"));
            plateMap.put("INDUSTRY_ALL", new ArrayList<>());
            ((List) plateMap.get("INDUSTRY_ALL")).add(new SectionTitle("INDUSTRY_ALL", "hs"));
            plateMap.put("CONNECT_ALL", new ArrayList<>());

            plateMap.put("HS_ALL", new ArrayList<>());
            ((List) plateMap.get("HS_ALL")).add(allItem);

            items.addAll(headerItems);
            items.addAll((List) plateMap.get("CONNECT_ALL"));
            items.addAll((List) plateMap.get("CONCEPT_ALL"));
            items.addAll((List) plateMap.get("INDUSTRY_ALL"));
            items.addAll((List) plateMap.get("HS_ALL"));

            adapter.updateData(items);
        }
    }

    static void refreshHotEtf(HSMarketFragment hsMarketFragment) {
        hsMarketFragment.requestHotEtf();
    }

    static StockFilter getScmItem(HSMarketFragment hsMarketFragment) {
        return hsMarketFragment.scmInfoItem;
    }

    static SlimAdapter getAdapter(HSMarketFragment hsMarketFragment) {
        return hsMarketFragment.adapter;
    }

    private void showMonitorMenuItem(MonitorItem item, View v) {
        throw null;
    }


    /**
     * Restarts the single rank stream with four ranks: CONCEPT_ALL and INDUSTRY_ALL with 6 in the
     * sixth argument, HS_ALL with the grid's sort type and direction, and CONNECT_ALL with 5.
     */
    private void requestRankStreams() {
        // Cancels the previous rank stream so a sort change cannot leave two streams writing into
        // plateMap.
        if (rankDisposable != null && !rankDisposable.isDisposed()) {
            rankDisposable.dispose();
        }
        List<RankInfo> rankInfos = new ArrayList<>();
        int subType = SingleManager.getUserInfo().getHSQuotePermission();

        rankInfos.add(new RankInfo("hs", "CONCEPT_ALL", 1, 1, 0, 6, 0, subType));
        rankInfos.add(new RankInfo("hs", "INDUSTRY_ALL", 1, 1, 0, 6, 0, subType));
        rankInfos.add(new RankInfo("hs", "HS_ALL", RankSortHelper.toSortType(sortState.getSortKey()), sortDescending ? 1 : 0, 0, 5, 0, subType));
        rankInfos.add(new RankInfo("hs", "CONNECT_ALL", 1, 1, 0, 5, 0, subType));


        MultipleRankStream rankStream = QuoteManager.buildMultipleRankStream("hsmarketfragment", rankInfos);

        int refreshFreq = 0;
        // As in watchRealtimeStreams, permission type 1 watches at rate 0, and other types use the
        // market rank refresh rate.
        if (subType == 1) {
            refreshFreq = 0;
        } else {
            refreshFreq = GlobalSettingManager.get().getMarketRankRefreshFreq();
        }

        // applyRankData runs on the main thread, like the list rebuild and notify that read its
        // lists.
        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(rankStream, refreshFreq)
                .filter(rt -> isRankValid((MultipleRankStream) rt))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(rt -> applyRankData((MultipleRankStream) rt))
                .subscribe(new NextObserver() {
                    // applyRankData has already filled plateMap in doOnNext, so this step only
                    // rebuilds and redraws the rows.
                    public void onRankStream(MultipleRankStream it) {
                        updateItemsList();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        CompositeDisposable disposables = getDisposables(HSMarketFragment.this);
                        // Storing the handle lets the next call cancel this stream; adding it to
                        // the composite lets dispose stop it as well.
                        setRankDisposable(HSMarketFragment.this, d);
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        onRankStream((MultipleRankStream) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        YXLog.e(HSMarketFragment.this.TAG, e.toString());
                    }
                });
    }

    /**
     * Records the page the snap helper settled on and resets the indicator.
     */
    private void onIndexPageChanged(MarketIndexItem it, IViewInjector injector, Integer position) {
        it.setPageIndex(position);
        resetIndicator(injector, it);
    }

    private void showSzTips(View v) {
        Tip.buildDialog(mActivity, null, ResourceUtils.getString(R.string.sz_tips), ResourceUtils.getString(R.string.i_know), null, "", null, 0, false, 3);
    }

    static CompositeDisposable getDisposables(HSMarketFragment hsMarketFragment) {
        return hsMarketFragment.disposables;
    }

    /**
     * The second column is shown, with the change rate, only when a grid cell other than 0 is
     * selected; the index column's text and colour come from the current sort key.
     */
    private void bindAllStockItem(final AllStockItem item, IViewInjector injector) {
        injector.gone(R.id.tv_delay)
                .text(R.id.tv_name, item.name)
                .text(R.id.tv_code, item.code + "." + item.market.toUpperCase())
                .text(R.id.tv_now, item.price)
                .visibility(R.id.tv_second, sortState.getSelectedPosition() > 0 ? View.VISIBLE : View.GONE)
                .text(R.id.tv_second, sortState.getSelectedPosition() > 0 ? item.changeRate : "")
                .text(R.id.tv_index, RankSortHelper.getIndexText(item, sortState.getSortKey()))
                .textColor(R.id.tv_now, item.color)
                .textColor(R.id.tv_second, item.color)
                .textColor(R.id.tv_index, RankSortHelper.getIndexColor(item, sortState.getSortKey()));
        // Click handling is shared with HKMarketFragment and receives plateMap.
        HKMarketFragment.bindStockClick(injector.itemView(), item, plateMap);
    }

    /**
     * A cached hot ETF quote opens the ETF page at once. Otherwise a one-shot HOTETFFIRST_ALL rank
     * request is sent, ended at PAUSE, and the page opens only if ranks come back.
     */
    private void requestHotEtf() {
        if (hotEtfQuote != null) {
            ETFRankActivity.start(mActivity, "hs", hotEtfQuote.getStock().getName(), hotEtfQuote.getStock().getCode(), "");
        } else {
            // A second tap before the first reply replaces the pending request, so only one page
            // opens.
            Disposable d = hotEtfDisposable;
            if (d != null) {
                d.dispose();
            }
            int subType = SingleManager.getUserInfo().getQuotePermission("hs");
            List<RankInfo> quoteInfos = new ArrayList<>();
            quoteInfos.add(new RankInfo("hs", "HOTETFFIRST_ALL", 1, 1, 0, 1, 0, subType));

            hotEtfDisposable = QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildMultipleRankStream("hot_etf_all", quoteInfos))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(FragmentEvent.PAUSE))
                    .filter(result -> hasRankInfo((MultipleRankStream) result))
                    .subscribe(stream -> openHotEtfRank((MultipleRankStream) stream), e -> onHotEtfError(e));
        }
    }

    /**
     * Replaces each plate list whose rank returned data; a rank with null or empty data keeps its
     * previous rows. For example, a CONCEPT_ALL result with 6 quotes becomes 7 entries, a title
     * and 6 HotPanelItem cells, which the one-span lookup lays out as two rows of three.
     */
    private void applyRankData(MultipleRankStream rt) {
        for (RankInfo r : rt.getRankInfoList()) {
            if (r.getDatas() == null || r.getDatas().size() == 0) {
                continue;
            }
            ((List) plateMap.get(r.getCode())).clear();
            switch (r.getCode()) {
                // CONNECT_ALL rows carry no title entry, which is why updateItemsList falls back
                // to the header count when this list is empty.
                case "CONNECT_ALL":
                    for (QuoteInfo quote : r.getDatas()) {
                        ((List) plateMap.get(r.getCode())).add(new RankItem(r.getCode(), quote));
                    }
                    break;
                // The filter header is put back first so it stays above the ranked stocks, and the
                // same result updates the overview row.
                case "HS_ALL":
                    ((List) plateMap.get(r.getCode())).add(allItem);
                    for (QuoteInfo quote : r.getDatas()) {
                        ((List) plateMap.get(r.getCode())).add(new AllStockItem(r.getCode(), quote));
                    }
                    updateOverview(r);
                    break;
                default:
                    ((List) plateMap.get(r.getCode())).add(new SectionTitle(r.getCode(), "hs"));
                    for (QuoteInfo quote : r.getDatas()) {
                        ((List) plateMap.get(r.getCode())).add(new HotPanelItem(r.getCode(), quote));
                    }
                    break;
            }
        }
        // Runs after CONNECT_ALL is refilled, so trends are requested for the new rows.
        requestTrends();
    }

    static void openPlateRank(HSMarketFragment hsMarketFragment, SectionTitle item, int sortType, boolean asc) {
        hsMarketFragment.openStockRankList(item, sortType, asc);
    }

    static List getItems(HSMarketFragment hsMarketFragment) {
        return hsMarketFragment.items;
    }

    /**
     * Merges each quote into the index row and redraws position 0, which is the index row because
     * these streams start only when that row exists.
     */
    private void onRealtimeUpdate(RealtimeStream stream) {
        if (stream.getInfos() != null) {
            for (QuoteInfo q : stream.getInfos()) {
                indexItem.updateQuote(q);
            }

            if (listActive) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Caches each returned trend and then resubmits the whole row list, so every visible
     * CONNECT_ALL row rebinds and reads its trend.
     */
    private void onTrendLoaded(MultipleTimeSharingStream stream) {
        Map<String, List<TimeSharingData>> map = stream.getDataInfos();
        Iterator<Map.Entry<String, List<TimeSharingData>>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, List<TimeSharingData>> entry = entries.next();
            trendCache.put(entry.getKey(), new TrendCacheRef(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }
        if (listActive) {
            adapter.updateData(items);
        }
    }

    /**
     * A trend is stale when it was never cached, when its reference was cleared, or when
     * isExpired(1000 * 60) reports it too old; requestTrends refetches only stale keys.
     */
    private boolean isTrendStale(String key) {
        TrendCacheRef trendRef = (TrendCacheRef) trendCache.get(key);
        return trendRef == null || trendRef.get() == null || trendRef.isExpired(1000 * 60);
    }

    /**
     * Looks up the trend under the same market plus code key that isTrendStale checks; a missing
     * or cleared entry passes null to the TrendView.
     */
    private void bindStockItem(final RankItem item, IViewInjector injector) {
        SoftReference<TrendData> trendRef = (SoftReference<TrendData>) trendCache.get(item.market + item.code);
        TrendData trendData;
        if (trendRef != null) {
            trendData = trendRef.get();
        } else {
            trendData = null;
        }
        TrendView trendView = (TrendView) injector.findViewById(R.id.v_trend);
        trendView.setData(trendData);
        injector.gone(R.id.tv_delay)
                .text(R.id.tv_name, item.name)
                .text(R.id.tv_code, item.code + "." + item.market.toUpperCase())
                .text(R.id.tv_now, item.price)
                .text(R.id.tv_roc, item.changeRate)
                .textColor(R.id.tv_now, item.color)
                .textColor(R.id.tv_roc, item.color);
        HKMarketFragment.bindStockClick(injector.itemView(), item, plateMap);
    }

    private static String getStockId(Stock s) {
        return s.getId();
    }

    /**
     * Sets the index carousel to three cards per screen width. With a 1080 px screen and 8 dp
     * equal to 24 px, each card is (1080 − 24) / 3 = 352 px and the list is 1056 px wide.
     */
    private void bindIndexRecycler(final MarketIndexItem item, IViewInjector injector) {
        resetIndicator(injector, item);

        RecyclerView recyclerView = (RecyclerView) injector.findViewById(R.id.recycler_view);

        int width = (UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(8)) / 3 ;
        recyclerView.getLayoutParams().width = width * 3;

        // The snap helper, click listener and adapter are attached only the first time, so their
        // callbacks keep the item and injector from that first bind. Later binds just redraw with
        // the current data.
        if (recyclerView.getAdapter() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);

            MarketTopPageSnapHelper pageSnapHelper = new MarketTopPageSnapHelper();
            pageSnapHelper.attach(recyclerView, (OnCommonCallback<Integer>) position ->
                    onIndexPageChanged(item, injector, position));
            new IndexItemClickListener(mActivity, (OnCommonCallback<Integer>) pos -> openIndexStockDetail(item, pos))
                    .attach(recyclerView);
            MarketTopAdapter adapter = new MarketTopAdapter(mActivity, item);
            recyclerView.setAdapter(adapter);
        }

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Opens the monitor page only if login returned RESULT_OK and the user is now logged in.
     */
    private void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 2);
        }
    }

    /**
     * Tapping a new grid cell selects it, resets to descending, redraws the filter row and
     * restarts the rank streams. Tapping the selected cell again does nothing, except that cell 7
     * opens the rank popup and pauses list redraws until the popup closes.
     */
    private void onEntranceClick(IViewInjector injector, AdapterView parent, View view, int position, long id) {
        if (sortState.getSelectedPosition() != position) {
            sortState.setSelectedPosition(position);
            sortDescending = true;
            adapter.notifyItemChanged(injector.getItemPosition());
            requestRankStreams();
        } else {
            if (position == 7) {
                listActive = false;
                showRankPopup(view);
            }
        }
    }

    /**
     * Clears and hides the page indicator and fixes the page size at 3, matching the three cards
     * per width set in bindIndexRecycler.
     */
    private void resetIndicator(IViewInjector injector, MarketIndexItem it) {
        LinearLayout containerIndicator = (LinearLayout) injector.findViewById(R.id.container_indicator);
        containerIndicator.removeAllViews();
        containerIndicator.setVisibility(View.GONE);
        it.setPageSize(3);
    }

    private static boolean isResponseOk(BaseResponse response) {
        return response.isSuccess();
    }

    /**
     * Stores each returned trend on the index row under its key, then redraws row 0 while the list
     * is active.
     */
    private void onTrendStream(MultipleTimeSharingStream stream) {
        Map<String, List<TimeSharingData>> map = stream.getDataInfos();
        Iterator<Map.Entry<String, List<TimeSharingData>>> entries = map.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, List<TimeSharingData>> entry = entries.next();
            indexItem.updateTrend(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue()), entry.getKey());
        }
        if (listActive) adapter.notifyItemChanged(0);
    }

    private static boolean isTrendReady(MultipleTimeSharingStream stream) {
        return stream.isSuccessed();
    }

    /**
     * A logged-in user goes straight to the monitor page; otherwise login opens first and
     * onLoginResult decides whether to continue.
     */
    private void checkLoginForMonitor(View it) {
        if (SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 2);
        } else {
            ((BaseActivity) mActivity).startActivityForResult(
                    new Intent(mActivity, LoginActivity.class),
                    (activity, requestCode, resultCode, data) -> {
                        onLoginResult(activity, requestCode, resultCode, data);
                    }
            );
        }
    }

    private void bindMonitorContent(final MonitorItem item, IViewInjector injector) {
        injector.clicked(R.id.tv_title, v -> checkLoginForMonitor(v));
        injector.clicked(R.id.monitor_content_view, new MonitorContentClickListener(this, item));
        throw null;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    /**
     * Sets up pull-to-refresh with load-more off, a three-span grid and one registered layout per
     * row class.
     */
    @Override
    protected void initBaseView(View view) {
        rootView = view;

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);

        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerViewUtils.init(recyclerView);
        recyclerView.addItemDecoration(new MarketDecoration(items));
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Hot plate cells take one span so three share a row, and every other row takes
                // all three spans; the bounds check covers positions past the end of the list.
                if (position < getItems(HSMarketFragment.this).size() && getItems(HSMarketFragment.this).get(position) instanceof HotPanelItem) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        recyclerView.setLayoutManager(manager);

        // The adapter picks the layout and binder by each row's class, so a row class that is not
        // registered here cannot be placed in items.
        adapter = SlimAdapter.create().register(R.layout.layout_market_index, MarketIndexItem.class,
                        (MarketIndexItem it, IViewInjector injector) -> bindIndexItem(it, injector))
                .register(R.layout.layout_market_entrance, ListUtils.class,
                        (ListUtils it, IViewInjector injector) -> bindEntrance(it, injector))
                .register(R.layout.item_us_market_overview, LazyFactory.class,
                        (LazyFactory it, IViewInjector injector) -> bindOverviewItem(it, injector))
                .register(R.layout.market_mutil_overview, MultiOverviewItem.class, new MultiOverviewInjector(this))
                .register(R.layout.monitor_center, MonitorItem.class,
                        new SlimInjector<MonitorItem>() {
                            @Override
                            public void onInject(MonitorItem it, IViewInjector injector) {
                                HSMarketFragment.bindMonitorCard(HSMarketFragment.this, it, injector);
                            }
                        }
                )
                .register(R.layout.market_all_stock_filter, AllStockFilter.class,
                        (AllStockFilter it, IViewInjector injector) -> bindAllStockFilter(it, injector))
                .register(R.layout.layout_scm_info, StockFilter.class,
                        (StockFilter it, IViewInjector injector) -> bindScmInfo(it, injector))
                .register(R.layout.market_title_view, SectionTitle.class,
                        (SectionTitle it, IViewInjector injector) -> bindPlateTitle(it, injector))
                .register(R.layout.hot_panel_item, HotPanelItem.class,
                        (HotPanelItem it, IViewInjector injector) -> bindHotPanel(it, injector))
                .register(R.layout.market_stock_item, RankItem.class,
                        (RankItem it, IViewInjector injector) -> bindStockItem(it, injector))
                .register(R.layout.market_all_stock_item, AllStockItem.class,
                        (AllStockItem it, IViewInjector injector) -> bindAllStockItem(it, injector))
                .attachTo(recyclerView);
    }

    /**
     * Same order as initData, with the overview between INDUSTRY_ALL and HS_ALL once it exists.
     * Redraws only from the first CONNECT_ALL row (the first row after the headers) to the end,
     * and only when the list is active and not scrolling, so headers are not rebound. A change in
     * the number of rows redraws the whole list at once.
     */
    public void updateItemsList() {
        // The old count decides between a full redraw and a ranged redraw.
        int oldCount = items.size();
        items.clear();
        items.addAll(headerItems);
        items.addAll((List) plateMap.get("CONNECT_ALL"));
        items.addAll((List) plateMap.get("CONCEPT_ALL"));
        items.addAll((List) plateMap.get("INDUSTRY_ALL"));
        if (this.overviewItem != null) {
            items.add(overviewItem);
        }
        items.addAll((List) plateMap.get("HS_ALL"));
        if (items.size() != oldCount) {
            adapter.notifyDataSetChanged();
        } else if (listActive && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // Example: with 3 headers, 5 CONNECT_ALL rows, 7 CONCEPT_ALL, 7 INDUSTRY_ALL, the
            // overview and 6 HS_ALL rows, the list has 29 rows, start is 3 and 26 rows are
            // redrawn.
            int start = ((List) plateMap.get("CONNECT_ALL")).isEmpty() ? headerItems.size() : items.indexOf(((List) plateMap.get("CONNECT_ALL")).get(0));
            adapter.notifyItemRangeChanged(start, items.size() - start);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view kept from the first creation, which matches keepContentView returning
        // true, so the built list survives view recreation.
        return rootView == null ? super.onCreateView(inflater, container, savedInstanceState) : rootView;
    }


    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // The refresh spinner is closed at once; the data arrives later through the restarted
        // streams.
        getActivity().runOnUiThread(() -> finishRefreshLayout(refreshLayout));
        refreshAll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the streams when the fragment stops; onVisibleChange restarts them.
        dispose();
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        // Visible: build rows once, then restart all streams. Hidden: clear the streams held in
        // disposables.
        if (visible) {
            initData();
            refreshAll();
        } else {
            dispose();
        }
    }

    /**
     * Clears the composite first so repeated refreshes do not stack streams, then starts the rank
     * stream, the index streams if the index row exists, and the finance poll.
     */
    public void refreshAll() {
        dispose();
        requestRankStreams();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_CN_INDEX)) {
            watchRealtimeStreams(SingleManager.getUserInfo().getHSQuotePermission());
        }
        startRankRefresh();
    }

    /**
     * 长按走势图时禁止下拉刷新和列表布局
     */
    @Override
    public void onLongPressing(int eventCode, TimeSharingData timeSharingData) {
        refreshLayout.setEnableRefresh(eventCode != 1);
        // eventCode 1 freezes layout and refresh during the long press; any other code releases
        // both. An IllegalStateException from suppressLayout is logged instead of propagated.
        try {
            recyclerView.suppressLayout(eventCode == 1);
        } catch (IllegalStateException e) {
            YXLog.e(TAG, "onLongPressing;IllegalStateException:" + e.toString());
        }
    }

    /**
     * Collects only the CONNECT_ALL stock rows whose cached trend is stale and fetches them
     * together in one one-shot request; if none are stale, nothing is sent.
     */
    public void requestTrends() {
        Set<Stock> stocks = new HashSet<>();
        for (MarketItem item : (List<MarketItem>) plateMap.get("CONNECT_ALL")) {
            if (item instanceof RankItem) {
                RankItem rankItem = (RankItem) item;
                if (isTrendStale(rankItem.market + rankItem.code)) {
                    stocks.add(Stock.newStock(rankItem.market, rankItem.code));
                }
            }
        }
        if (!stocks.isEmpty()) {
            int subType = SingleManager.getUserInfo().getQuotePermission("hs");
            disposables.add(QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager.buildMultipleTimeSharingStream(stocks,
                            1,
                            subType))
                    .filter(stream -> isTrendReady(stream))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stream -> onTrendLoaded((MultipleTimeSharingStream) stream)));
        }
    }

    /**
     * True keeps the content view across view recreation, which onCreateView relies on.
     */
    @Override
    protected boolean keepContentView() {
        return true;
    }
}
