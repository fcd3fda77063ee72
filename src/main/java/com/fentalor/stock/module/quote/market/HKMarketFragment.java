/*
 * Shows the hk market page as one RecyclerView built from displayList: a top block (index pager,
 * entrance grid, optional IPO card) followed by three rank sections held in sectionMap. Each time
 * the page becomes visible, initEntrances builds the top block and header-only sections (once per
 * instance), and refreshAll clears subscriptions and then starts a repeating rank stream, the
 * index quote and trend streams, and an IPO count request. Each rank update rewrites sections in
 * onRankLoaded, then rebuildList reassembles displayList in a fixed order and notifies the
 * adapter. loadMainTrends fetches trend lines for main stocks whose cached trend is stale. Stream
 * subscriptions go into disposables, which are cleared when the page is hidden or stopped.
 * initEntrances needs the adapter that initBaseView creates.
 */
package com.fentalor.stock.module.quote.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ranking.NewsReadStore;

import kotlin.Unit;
import com.jakewharton.rxbinding4.view.RxView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.AllStockFilter;
import com.fentalor.stock.bean.market.HKStockItem;
import com.fentalor.stock.bean.market.HotPanelItem;
import com.fentalor.stock.bean.market.IpoCenterPage;
import com.fentalor.stock.bean.market.IpoMarketCount;
import com.fentalor.stock.bean.market.IpoMarketPage;
import com.fentalor.stock.bean.market.IndexPage;
import com.fentalor.stock.bean.market.MarketItem;
import com.fentalor.stock.bean.market.MarketOverview;
import com.fentalor.stock.bean.market.ModuleEntranceItem;
import com.fentalor.stock.bean.market.ModuleEntrancePage;
import com.fentalor.stock.bean.market.MonthPlanStock;
import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.bean.market.SectionTitle;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.bean.AnalyseItem;
import com.fentalor.stock.module.quote.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.market.adapter.MarketTopAdapter;
import com.fentalor.stock.module.quote.market.adapter.IndexGridAdapter;
import com.fentalor.stock.module.quote.market.listener.IndexItemClickListener;
import com.fentalor.stock.module.quote.market.util.MarketTopPageSnapHelper;
import com.fentalor.stock.module.quote.market.view.MarketDecoration;
import com.fentalor.stock.module.quote.market.view.MarketOverviewView;
import com.fentalor.stock.module.quote.market.view.RankIndexPopup;
import com.fentalor.stock.module.quote.monitor.MonitorElfActivity;
import com.fentalor.stock.module.quote.optional.views.HKMarketAccountGuideView;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.ListUtils;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.MarketCodeUtils;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.utils.RecyclerViewUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.NotificationBarDefaults;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.MultipleTimeSharingStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import quoteformat.ColorAmountFormatter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import observer.ApiObserver;

import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 港股行情
 */
public class HKMarketFragment extends BaseFragment implements OnRefreshListener, INetStateable, TrendView.OnLongPressListener {
    private RefreshLayout refreshLayout;
    private String cachePath = Global.CACHE_DIR + File.separator + "CACHE_MODULE_HK_MARKET.json";

    /**
     * Flat list the adapter renders. It is also passed to MarketDecoration and read by the span
     * lookup, so it is cleared and refilled in place rather than replaced.
     */
    private List displayList = new ArrayList();

    private SlimAdapter adapter;
    /**
     * Header items shown above the rank sections, filled once by initEntrances: indexPage only
     * when MARKET_HK_INDEX is supported, then entrancePage always, then an IpoMarketPage only when
     * IPO_ICON_FULLWIDTH is supported.
     */
    private List topList = new ArrayList();
    /**
     * Keyed by rank code. Each list holds a header item (a SectionTitle, or allHkStocks for
     * HK_ALL) and then that section's stocks. It is synchronized; onRankLoaded writes it and
     * binders read it, both on the main thread.
     */
    private Map sectionMap = Collections.synchronizedMap(new LinkedHashMap());
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Holds the stream subscriptions; clear() cancels them all but leaves the container usable, so
     * the next refreshAll can add new ones.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until the first non-empty HK_ALL rank arrives; rebuildList inserts it only once it has
     * been set.
     */
    private MarketOverview overviewInfo;
    private NotificationBar notificationBar;
    private IndexGridAdapter indexGridAdapter;
    /**
     * Current rank subscription, also held in disposables. startRankWatch disposes it before
     * subscribing again, so only one rank stream updates sectionMap at a time.
     */
    private Disposable rankDisposable;
    /**
     * Header of the HK_ALL section. The same instance is reused as that section's first entry on
     * every rank update, so indexOf lookups and the filter row binder always see one object.
     */
    private AllStockFilter allHkStocks = new AllStockFilter("HK_ALL", "hk");
    // 缓存 股票走势请求返回的result
    private Map trendCache = new HashMap();

    private ModuleEntrancePage entrancePage;
    private IndexPage indexPage;

    /**
     * Set to false while the list scrolls or the sort popup is open; the streaming callbacks skip
     * redrawing rows while it is false.
     */
    private boolean scrollIdle = true;//滚动状态
    private RankIndexPopup rankIndexPopup;
    /**
     * Reset to true whenever the sort column or sort type changes, and sent as 1 or 0 in the
     * HK_ALL rank request.
     */
    private boolean sortAscending = true;// 根据数据 排序
    /**
     * Guards initEntrances so the top block and sections are built only once, even though
     * onVisibleChange calls it on every show.
     */
    private boolean entrancesInitialized = false;

    private static void finishRefreshing(RefreshLayout layout) {
        layout.finishRefresh();
    }

    private static String stockId(Stock stock) {
        return stock.getId();
    }

    /**
     * A realtime update counts only when it succeeded and isDataSource is true; the filter in
     * startWatching drops every other update.
     */
    private static boolean isRealtimeValid(RealtimeStream stream) {
        return stream.isSuccessed() && stream.isDataSource();
    }

    private static boolean isTrendStreamOk(MultipleTimeSharingStream stream) {
        return stream.isSuccessed();
    }

    private static void dispatchEntranceClick(ModuleEntranceItem item, View view) {
        item.getClickListener().onClick(view);
    }

    /**
     * Package-level static accessors let the click observer classes read private state and open
     * the rank list.
     */
    static IndexGridAdapter getIndexGridAdapter(HKMarketFragment fragment) {
        return fragment.indexGridAdapter;
    }

    static boolean isSortAscending(HKMarketFragment fragment) {
        return fragment.sortAscending;
    }

    static void openRankListFor(HKMarketFragment fragment, SectionTitle title, int sortType, boolean ascending) {
        fragment.openRankList(title, sortType, ascending);
    }

    // 交易权限判断
    private void onIntradayClick(final String data, View v) {
        // 如果没有登录
        if (!SingleManager.getUserInfo().isLogin()) {
            //跳转到 登录第一步
            LoginActivity.start(mActivity);
        } else {
            // A logged-in user who needs no trade auth goes straight to the trade home. Otherwise
            // the daily margin account decides between the open-account dialog and the intraday
            // list.
            if (!UserUtil.needsTradeAuth()) {
                SchemeNavigator.navigate(mActivity, "fentaLor-goto://main_trade");
            } else {
                //  判断 是否 日内开户
                if (!SingleManager.getUserInfo().isOpenedDailyMarginAccount()) {
                    //提示框
                    Tip.showIntradayAccountDialog(mActivity, () -> openAccount());
                } else {
                    YXUtils.handleJumpType(mActivity, UserUIConfigResponse.JUMP_APP, data, false);
                }
            }
        }
    }

    private void openAccount() {
        OpenAccountActivity.start(mActivity);
    }

    //刷新用户权限
    private void requestUserRefresh(boolean force) {
        // Refreshes quote permission, forcing the refresh when asked, within the fragment
        // lifecycle. Its callback triggers the refresh layout, so the page reloads.
        UserUtil.refreshQuoteAuth(mActivity, force, bindToLifecycle(), business -> refreshLayout.autoRefresh());
    }

    //根据港股行情权限是否被踢出，更新通知栏
    private void refreshPermissionBar() {
        // The notice bar shows when the hk permission has been kicked out. This runs on each show
        // and on every user change event.
        boolean show = SingleManager.getUserInfo().isPermissionKickOut("hk");
        UserUtil.updateMarqueeNotice(notificationBar, show);
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    //初始visible
    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        // Each show rebuilds the streams from scratch through refreshAll. Hiding only clears
        // subscriptions, so the current rows stay in the list.
        if (isVisibleToUser) {
            initEntrances();
            refreshAll();
            refreshPermissionBar();
            onVisibleHook();
        } else {
            dispose();
        }
    }

    /**
     * Empty hook called last on each show, after the data streams have started; because it is
     * public and not final, a subclass can override it.
     */
    public void onVisibleHook() {

    }

    //初始化 港股行情界面的功能模块
    private void initEntrances() {
        if (!entrancesInitialized) {
            entrancesInitialized = true;
            indexPage = new IndexPage("hk");
            // Entrances appear in this order: ETF, range and GEM always, then ADR, IPO, intraday
            // and stock picker, each only when its feature check passes.
            List<ModuleEntranceItem> entranceItemList = new ArrayList<>(
                    Arrays.asList(
                            new ModuleEntranceItem(ResourceUtils.getString(R.string.hk_etf), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://hk_etf", this::onEtfClick, R.drawable.icon_hk_etf),
                            new ModuleEntranceItem(ResourceUtils.getString(R.string.range_roc), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=hk", this::onRangeClick, R.drawable.ic_range_roc),
                            new ModuleEntranceItem(ResourceUtils.getString(R.string.gem_all), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://market_rank?rankType=commonRank&rankCode=GEM_ALL", this::onGemClick, R.drawable.icon_gem)
                    )
            );
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_US)) {
                entranceItemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.hk_adrs), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://adr?market=hk", this::onAdrClick, R.drawable.icon_adr));
            }
            if (SingleManager.getFeatureStrategy().isSupportFeaturesOr(Feature.IPO_ICON_ENTRANCE)) {
                entranceItemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.op_ipo_buy), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", this::onIpoClick, R.drawable.ipo));
            }
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_DAYMARGIN_HK)) {
                // The intraday entry routes through onIntradayClick, so the login and account
                // checks run before any navigation.
                entranceItemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.intraday), "", UserUIConfigResponse.JUMP_APP,
                        "fentaLor-goto://intraday_stocks?market=hk", v -> onIntradayClick("fentaLor-goto://intraday_stocks?market=hk", v), R.drawable.icon_margin_daily));
            }

            // The stock picker needs both the screener and the hk optional feature, unlike the
            // single-flag checks above.
            if (SingleManager.getFeatureStrategy().isSupportFeaturesAnd(Feature.SMARTPICKS_STOCKSCREENER, Feature.OPTIONAL_HK)) {
                entranceItemList.add(new ModuleEntranceItem(ResourceUtils.getString(R.string.stock_picker_title), "", UserUIConfigResponse.JUMP_APP, "fentaLor-goto://stock_screener?market=hk", v -> onOpenUrlClick("fentaLor-goto://stock_screener?market=hk", v), R.drawable.icon_stock_picker));
            }

            entrancePage = new ModuleEntrancePage(entranceItemList);

            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK_INDEX)) {
                topList.add(indexPage);
            }
            topList.add(entrancePage);
            //如果支持IPO全屏入口，则添加
            if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_ICON_FULLWIDTH)) {
                topList.add(new IpoMarketPage());
            }

            // Each section starts with only its header item, so the titles show before the first
            // rank data arrives.
            sectionMap.put("INDUSTRY_ALL", new ArrayList());
            ((List) sectionMap.get("INDUSTRY_ALL")).add(new SectionTitle("INDUSTRY_ALL", "hk"));


            sectionMap.put("HK_ALL", new ArrayList());
            ((List) sectionMap.get("HK_ALL")).add(allHkStocks);

            sectionMap.put("MAIN_ALL", new ArrayList());
            ((List) sectionMap.get("MAIN_ALL")).add(new SectionTitle("MAIN_ALL", "hk"));

            // Initial order matches rebuildList, minus overviewInfo, which is still null here.
            displayList.addAll(topList);
            displayList.addAll(((List) sectionMap.get("INDUSTRY_ALL")));
            displayList.addAll(((List) sectionMap.get("HK_ALL")));
            displayList.addAll(((List) sectionMap.get("MAIN_ALL")));

            // Relies on adapter already existing, which initBaseView sets up.
            adapter.updateData(displayList);
        }
    }

    private void onEtfClick(View view) {
        YXUtils.handleJumpType(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://hk_etf", false);
    }

    private void onRangeClick(View view) {
        YXUtils.handleJumpType(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://range_rank?market=hk", false);
    }

    private void onGemClick(View view) {
        YXUtils.handleJumpType(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://market_rank?rankType=commonRank&rankCode=GEM_ALL", false);
    }

    private void onOpenUrlClick(String data, View view) {
        YXUtils.handleJumpType(mActivity, UserUIConfigResponse.JUMP_APP, data, false);
    }

    private void onIpoClick(View view) {
        YXUtils.handleJumpType(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://ipo_center", true);
    }

    private void onAdrClick(View view) {
        YXUtils.handleJumpType(mActivity, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://adr?market=hk", false);
    }

    /**
     * Extras carry the market, the sort index, the ascending flag, the section tag as plate code,
     * and the section title.
     */
    private void openRankList(SectionTitle title, int sortType, boolean ascending) {
        Intent intent = new Intent(mActivity, StockRankListActivity.class);
        intent.putExtra("market", "hk").putExtra("SORT_TYPE", sortType).putExtra("SORT_ASC", ascending)
                .putExtra("platecode", title.getTag()).putExtra("title", title.getTitle());
        mActivity.startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call delegates to the base class; later calls return the view kept from
        // initBaseView, so the list and its adapters are not rebuilt.
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels every stream, so a later show or pull must start them again.
        dispose();
    }

    @Override
    public void onNetStateChanged(boolean netState) {

        if (netState) {
            // On reconnect, reloads only when the hk permission equals 1 and the page is showing.
            // Other permission levels wait for the next show or pull.
            if (SingleManager.getUserInfo().getHKQuotePermission() == 1 && isShowing()) {
                refreshAll();
            }
        }
    }

    //取消监听
    private void dispose() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    //初始化 视图和列表（adapter）
    @Override
    protected void initBaseView(View view) {

        rootView = view;
        view.findViewById(R.id.powered_divider).setVisibility(View.VISIBLE);
        view.findViewById(R.id.powered_tv).setVisibility(View.VISIBLE);
        // Must exist before the first filter row binds and before startRankWatch reads its sort
        // type.
        indexGridAdapter = new IndexGridAdapter(mActivity);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerViewUtils.init(recyclerView);
        recyclerView.addItemDecoration(new MarketDecoration(displayList));
        // Three-column grid: each HotPanelItem takes one column, so industry boards show three per
        // row, and every other item spans all three. A position outside displayList also falls
        // back to 3.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < displayList.size() && displayList.get(position) instanceof HotPanelItem) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // One layout per item class. The rank sections use HotPanelItem, HKStockItem and RankItem
        // rows under SectionTitle or AllStockFilter headers.
        adapter = SlimAdapter.create()
                .register(R.layout.layout_market_index, IndexPage.class, (data, injector) -> bindIndexItem(data, injector))
                .register(R.layout.item_us_market_overview, MarketOverview.class, (data, injector) -> bindOverview(data, injector))
                .register(R.layout.layout_market_entrance2, ModuleEntrancePage.class, (ModuleEntrancePage data, IViewInjector injector) -> bindEntranceList(data, injector))
                .register(R.layout.layout_ipo_market, IpoMarketPage.class, (IpoMarketPage data, IViewInjector injector) -> bindIpoPage(data, injector))
                .register(R.layout.market_title_view, SectionTitle.class, (data, injector) -> bindMarketTitle(data, injector))
                .register(R.layout.market_month_stock_item, MonthPlanStock.class, (data, injector) -> bindMonthStockItem(data, injector))
                .register(R.layout.market_all_stock_filter, AllStockFilter.class, (data, injector) -> bindAllStockFilter(data, injector))
                .register(R.layout.ipo_center, IpoCenterPage.class, (data, injector) -> bindIpoCenterPage(data, injector))
                .register(R.layout.monitor_center, MonitorItem.class, (data, helper) -> bindMonitor(data, helper))
                .register(R.layout.analyse_daily, AnalyseItem.class, (data, helper) -> bindAnalyseItem(data, helper))
                .register(R.layout.hot_panel_item, HotPanelItem.class, (data, injector) -> bindHotPanel(data, injector))
                .register(R.layout.market_stock_item, RankItem.class, (data, injector) -> bindStockItem(data, injector))
                .register(R.layout.market_all_stock_item, HKStockItem.class, (data, injector) -> bindAllStockItem(data, injector))
                .attachTo(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Tracks the idle state so the streaming callbacks avoid redrawing rows
                // mid-scroll.
                scrollIdle = newState == RecyclerView.SCROLL_STATE_IDLE;

            }
        });

        notificationBar = (NotificationBar) view.findViewById(R.id.option_notice_bar);
        notificationBar.setMarqueeMaxLine(1);
        notificationBar.setOnMarqueeListener(new NotificationBar.OnMarqueeListener() {
            public void onNoticeClick(NotificationBar.NoticeBean noticeBean, int tag) {
                // Notice type 3 asks for a forced permission refresh; other types are ignored.
                if (noticeBean.getType() == 3) {
                    HKMarketFragment.this.requestUserRefresh(true);
                }
            }

            @Override
            public void onClick(Object notice, int tag) {
                // Bridges the untyped listener callback to the typed handler above.
                onNoticeClick((NotificationBar.NoticeBean) notice, tag);
            }

            @Override
            public void onClose(Object notice, int tag) {
                NotificationBarDefaults.onClose(this, notice, tag);
            }
        });

        // Each user change re-evaluates the permission notice on the main thread.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<UserManager.UserChangeEvent>() {
                    @Override
                    public void onNext(UserManager.UserChangeEvent value) {
                        refreshPermissionBar();
                    }
                });
    }

    private void bindMonitor(MonitorItem data, IViewInjector injector) {
        bindMonitorContent(data, injector);
    }

    private static boolean isTimeSharingSuccess(MultipleTimeSharingStream stream) {
        return stream.isSuccessed();
    }


    /**
     * Starts two repeating streams for the index page: realtime quotes for the given stocks, and
     * time-sharing trends for indexPage's stocks. refreshAll passes delayed 0 when hk index delay
     * is supported, otherwise the user's hk permission, with isforeground false.
     */
    public void startWatching(int delayed, List stocks, boolean isforeground) {
        // Foreground callers use realtime permission 0 and frequency 0; background callers use
        // permission 1 and the frequency chosen below.
        int realtimePermission = isforeground ? 0 : 1;
        int trendPermission = 0;
        RealtimeStream stream;
        int freq;//刷新频率
        // A delayed level below 1 builds the non-delayed realtime stream at the delay-quote
        // frequency; a level of 1 or more builds a delayed stream at the quote resend frequency.
        if (delayed < 1) {
            freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
            stream = QuoteManager.buildRealtimeStream(stocks, realtimePermission, false, 0);
            // Negative levels are treated as 0, so the trend stream below is built with level 0
            // and refreshes at the trend frequency.
            delayed = 0;
        } else {
            stream = QuoteManager.buildRealtimeStream(stocks, realtimePermission, delayed);
            freq = GlobalSettingManager.get().getQuoteResendFreq();
        }
        if (isforeground) {
            freq = 0;
        }
        // Invalid realtime updates are filtered out before switching to the main thread, where
        // onRealtimeQuote updates indexPage.
        Disposable stockDisposable = QuoteModelHelper.getQuoteManager()
                .beginWatchStream
                        (stream, freq)
                .filter(stream1 -> isRealtimeValid(stream1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stream1 -> onRealtimeQuote(stream1), Throwable::printStackTrace);
        disposables.add(stockDisposable);
        // Trend frequency: any delayed value other than 1 uses getTrendFreq, while exactly 1 uses
        // trendPermission, which is 0. For example, delayed 0 gives getTrendFreq and delayed 1
        // gives 0.
        Disposable disposable = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildMultipleTimeSharingStream(indexPage.getStocks(), 1, delayed), (delayed != 1 ? GlobalSettingManager.get().getTrendFreq() : trendPermission))
                .filter(stream1 -> isTimeSharingSuccess(stream1))
                .compose(RxSchedulers.io_main())
                .subscribe(stream1 -> onTimeSharingTrend(stream1));
        disposables.add(disposable);
    }

    public void startRankWatch() {
        // Disposes the previous rank subscription first, so a sort change does not leave two rank
        // streams writing sectionMap.
        if (rankDisposable != null && !rankDisposable.isDisposed()) {
            rankDisposable.dispose();
        }
        int rt = 0;
        int permissionLevel = SingleManager.getUserInfo().getHKQuotePermission();
        // Permission level 1 is sent as 0 in the rank request; other levels pass through
        // unchanged.
        if (permissionLevel == 1) {
            permissionLevel = 0;
        }
        // When isPayPreTimes holds, the refresh frequency is 0; otherwise the configured market
        // rank frequency is used.
        if (SingleManager.getFeatureStrategy().isPayPreTimes()) {
            rt = 0;
        } else {
            rt = GlobalSettingManager.get().getMarketRankRefreshFreq();
        }
        // Three sections share one stream. MAIN_ALL and INDUSTRY_ALL use fixed sort arguments,
        // while HK_ALL takes its sort index from the grid adapter through
        // NewsReadStore.toSortIndex and its direction from sortAscending.
        List<RankInfo> rankInfos = new ArrayList<>();
        //港股Tab - 主要股票
        rankInfos.add(new RankInfo("hk", "MAIN_ALL", 1, 1, 0, 5, 0, permissionLevel));
        //港股Tab - 行业版块
        rankInfos.add(new RankInfo("hk", "INDUSTRY_ALL", 1, 1, 0, 6, 0, permissionLevel));
        //港股Tab - 选中的标签
        rankInfos.add(new RankInfo("hk", "HK_ALL", NewsReadStore.toSortIndex(indexGridAdapter.getSortType()), sortAscending ? 1 : 0, 0, 5, 0, permissionLevel));

        // Each valid update first rewrites sectionMap in onRankLoaded on the main thread, then
        // rebuildList lays the list out again; errors are only logged.
        QuoteModelHelper.getQuoteManager()
                .beginWatchStream(QuoteManager.buildMultipleRankStream("hkmarketfragment", rankInfos), rt)
                .filter(stream -> checkRankStream(stream))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(stream -> onRankLoaded(stream))
                .subscribe(new NextObserver<MultipleRankStream>() {
                    @Override
                    public void onNext(MultipleRankStream value) {
                        HKMarketFragment.this.rebuildList();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        YXLog.e(TAG, throwable.toString());
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Stores the handle both in rankDisposable and in disposables, so either
                        // startRankWatch or dispose can cancel it.
                        CompositeDisposable parent = disposables;
                        rankDisposable = disposable;
                        parent.add(disposable);
                    }
                });

    }

    //检测排行数据是否有效。
    private boolean checkRankStream(MultipleRankStream stream) {
        // A failure logs the stream error, and a success records an access event for the hk
        // market. Only successful streams with a non-null rank list pass the filter.
        if (!stream.isSuccessed()) {
            YXLog.e(TAG, stream.getError().toString());
        } else {
            QuoteAccessTracker.INSTANCE.track("Market-HK");
        }
        return stream.isSuccessed() && stream.getRankInfoList() != null;
    }

    // 请求主要股票中走势已过期的分时数据
    public void loadMainTrends() {
        // A HashSet drops duplicate stocks. Only RankItem rows are checked, which skips the
        // section title at the head of the list.
        HashSet stocks = new HashSet();
        for (MarketItem data : ((List<MarketItem>) sectionMap.get("MAIN_ALL"))) {
            if (data instanceof RankItem) {
                RankItem rankItem = (RankItem) data;
                //判断是否 属于 需要更新 走势图
                if (isQuoteStale(rankItem.market + rankItem.code)) {
                    stocks.add(Stock.newStock(rankItem.market, rankItem.code));
                }
            }
        }
        if (!stocks.isEmpty()) {
            // Quote permission 0 or 1 is sent as level 0, and higher levels pass as is. For
            // example, permission 1 sends 0 and permission 2 sends 2.
            int quotePermission = SingleManager.getUserInfo().getQuotePermission("hk");
            Disposable stockDisposable = QuoteModelHelper.getQuoteManager()
                    .requestStream(QuoteManager
                            .buildMultipleTimeSharingStream(stocks, 1, quotePermission <= 1 ? 0 : quotePermission))
                    .filter(stream -> isTrendStreamOk(stream))
                    .subscribeOn(Schedulers.io())//订阅 线程
                    .observeOn(AndroidSchedulers.mainThread())//观察 线程
                    .subscribe(stream -> onTrendLoaded(stream));//获取 股票走势图
            // Added to disposables, so hiding the page cancels a pending trend request.
            disposables.add(stockDisposable);
        }
    }

    // 排序 后重新排版
    public void rebuildList() {
        // The order is fixed: top block, INDUSTRY_ALL, overview (once set), HK_ALL, MAIN_ALL.
        displayList.clear();
        displayList.addAll(topList);
        displayList.addAll(((List) sectionMap.get("INDUSTRY_ALL")));
        if (overviewInfo != null) {
            displayList.add(overviewInfo);
        }
        displayList.addAll(((List) sectionMap.get("HK_ALL")));
        displayList.addAll(((List) sectionMap.get("MAIN_ALL")));

        // Notifies the whole list first; when the list is idle, the range from the INDUSTRY_ALL
        // header to the end is notified again.
        adapter.notifyDataSetChanged();
        if (scrollIdle && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            // The INDUSTRY_ALL header is always the first entry of its list and was just added to
            // displayList, so indexOf finds it. For example, with three top items and 20 rows,
            // scrollPos is 3 and 17 rows are notified.
            int scrollPos = displayList.indexOf(((List) sectionMap.get("INDUSTRY_ALL")).get(0));
            adapter.notifyItemRangeChanged(scrollPos, displayList.size() - scrollPos);
        }
    }

    public void refreshAll() {
        // Clears every stream first, so repeated shows, pulls and reconnects never stack
        // subscriptions. It then starts the rank, optional index and IPO loads.
        dispose();
        startRankWatch();
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_HK_INDEX)) {
            // Index delay level: 0 when hk index delay is supported, otherwise the user's hk
            // permission.
            int level = QuoteModelHelper.isSupportHKIndexDelay() ? 0
                    : SingleManager.getUserInfo().getHKQuotePermission();
            startWatching(level, indexPage.getStocks(), false);
        }
        loadIpoCount();
    }

    //获取数据排版成功后
    private void onRankLoaded(MultipleRankStream stream) {
        // A section whose rank data is empty keeps its previous contents, so a blank update never
        // clears visible rows.
        for (RankInfo rankInfo : stream.getRankInfoList()) {
            if (Check.isEmpty(rankInfo.getDatas())) {
                continue;
            }
            ((List) sectionMap.get(rankInfo.getCode())).clear();
            ((List) sectionMap.get(rankInfo.getCode())).add(TextUtils.equals(rankInfo.getCode(), "HK_ALL") ? allHkStocks : new SectionTitle(rankInfo.getCode(), "hk"));
            for (QuoteInfo info : rankInfo.getDatas()) {
                ((List) sectionMap.get(rankInfo.getCode())).add(createStockItem(rankInfo.getCode(), info));
            }
            // Only HK_ALL data feeds the market overview.
            if ("HK_ALL".equals(rankInfo.getCode())) {
                updateHkRankInfo(rankInfo);
            }
        }
        // After every rank update, stale trend lines for the main stocks are requested.
        loadMainTrends();
    }

    //更新 港股行情总览的数据
    private void updateHkRankInfo(RankInfo rankInfo) {
        if (overviewInfo == null) {
            overviewInfo = new MarketOverview("hk");
        }
        overviewInfo.updateRankInfo(rankInfo);
    }

    //获取数据排版成功后
    private void onTimeSharingTrend(MultipleTimeSharingStream stream) {
        // Stores each trend on indexPage under its stream key. The first row is redrawn only when
        // the list is idle.
        for (Map.Entry<String, List<TimeSharingData>> entry : stream.getDataInfos().entrySet()) {
            indexPage.setTrend(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue()), entry.getKey());
        }
        if (scrollIdle) {
            adapter.notifyItemChanged(0);
        }
    }

    //获取数据排版成功后。
    private void onRealtimeQuote(RealtimeStream stream) {
        // A null quote list is ignored, and nothing is redrawn.
        if (stream.getInfos() != null) {
            for (QuoteInfo info : stream.getInfos()) {
                indexPage.updateQuote(info);
            }
            if (scrollIdle) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    //获取数据排版成功后。
    private void onTrendLoaded(MultipleTimeSharingStream stream) {
        // Each trend is wrapped in a TrendCacheRef under the stream's stock key; isQuoteStale and
        // bindStockItem look entries up by market plus code.
        for (Map.Entry<String, List<TimeSharingData>> entry : stream.getDataInfos().entrySet()) {
            trendCache.put(entry.getKey(), new TrendCacheRef(TrendData.buildInstance(Stock.newStock(entry.getKey()), entry.getValue())));
        }

        if (scrollIdle) {
            // Re-submits displayList so the rows re-read trendCache; this is skipped while
            // scrolling.
            adapter.updateData(displayList);
        }
    }

    /**
     * A trend is stale when there is no entry, its soft reference has been cleared, or isExpired
     * reports true for a limit of 60000 ms.
     */
    private boolean isQuoteStale(String key) {
        TrendCacheRef entry = (TrendCacheRef) trendCache.get(key);
        return entry == null || entry.get() == null || entry.isExpired(60000L);
    }


    // 绑定股票的点击事件，进入详情页面
    public static void bindStockClick(View w, RankItem zrn, Map map) {
        synchronized (new Object()) {
            // The list is found by the item's tag, which createStockItem set to the section code.
            List list = ((List) map.get(zrn.getTag()));
            if (list != null && list.size() > 1) {
                ArrayList nvn = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RankItem) {
                        nvn.add(((RankItem) list.get(i)).stock.getStockId());
                    }
                }
                if (!nvn.isEmpty()) {
                    // Clicks within 500 ms of the last accepted one are dropped.
                    RxView.clicks(w).throttleFirst(500, TimeUnit.MILLISECONDS)
                            .subscribe(new NextObserver<Unit>() {
                                @Override
                                public void onNext(Unit value) {
                                    StockDetailActivity.startActivity(w.getContext(), nvn, nvn.indexOf(zrn.stock.getStockId()));
                                }
                            });
                    // Returns here so the single-stock listener is not attached as well.
                    return;
                }
            }
            RxView.clicks(w).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(new NextObserver<Unit>() {
                        @Override
                        public void onNext(Unit value) {
                            StockDetailActivity.startActivity(w.getContext(), zrn.market, zrn.code);
                        }
                    });
        }
    }


    /**
     * The row type depends on the section code: INDUSTRY_ALL gives a HotPanelItem (one grid
     * column), HK_ALL a HKStockItem, MONTHPLAN_ALL a MonthPlanStock, and any other code, such as
     * MAIN_ALL, a RankItem.
     */
    private MarketItem createStockItem(String tag, QuoteInfo info) {
        MarketItem data;
        switch (tag) {
            case "INDUSTRY_ALL":
                data = new HotPanelItem(tag, info);
                break;
            case "HK_ALL":
                data = new HKStockItem(tag, info);
                break;
            case "MONTHPLAN_ALL":
                data = new MonthPlanStock(tag, info);
                break;
            default:
                data = new RankItem(tag, info);
                break;
        }
        return data;
    }


    @Override
    public void onRefresh(RefreshLayout layout) {
        // Ends the pull animation on the UI thread right away, not when the data arrives; the
        // reload itself runs through refreshAll.
        getActivity().runOnUiThread(() -> finishRefreshing(layout));
        this.refreshAll();
    }

    // 长按走势图时，禁止下拉刷新并暂停列表布局
    @Override
    public void onLongPressing(int motionEvent, TimeSharingData linePoint) {
        // A motionEvent of 1 disables pull-to-refresh and freezes layout; any other value
        // re-enables both. An IllegalStateException from suppressLayout is only logged.
        refreshLayout.setEnableRefresh(motionEvent != 1);
        try {
            recyclerView.suppressLayout(motionEvent == 1);
        } catch (IllegalStateException e) {
            YXLog.e(TAG, "onLongPressing;" + "IllegalStateException:" + e.toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_base;
    }

    /**
     * 顶部指数的页码指示器
     */
    private void updateIndicators(IViewInjector injector, IndexPage data) {
        LinearLayout indicatorLayout = (LinearLayout) injector.findViewById(R.id.container_indicator);
        indicatorLayout.removeAllViews();
        indicatorLayout.setVisibility(View.VISIBLE);
        // One dot per page of three index cards; the current page's dot is 12 dp wide, the others
        // 6 dp.
        int pageCount = data.getPageCount(3);
        for (int i = 0; i < pageCount; i++) {
            View mv = new View(mActivity);
            mv.setBackgroundResource(R.drawable.indicator_topic_bg);
            mv.setSelected(i == indexPage.getPageIndex());
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtil.dip2px(3));
            mLayoutParams.setMargins(UIUtil.dip2px(2.5f), 0, UIUtil.dip2px(2.5f), 0);
            //selected 加长显示
            mLayoutParams.width = UIUtil.dip2px((i == indexPage.getPageIndex()) ? 12 : 6);
            mv.setLayoutParams(mLayoutParams);
            indicatorLayout.addView(mv);
        }

    }

    /**
     * 翻页后记录页码并更新指示器
     */
    private void onPageChanged(IndexPage data, IViewInjector injector, Integer pageIndex) {
        data.setPageIndex(pageIndex);
        updateIndicators(injector, data);

    }

    /**
     * 进入对应的股票的详情页面
     */
    private void onIndexStockClick(IndexPage entrancePage, Integer position) {
        // Opens the detail pager over all index stocks, starting at the clicked position.
        StockDetailActivity.startActivity(mActivity,
                ListUtils.map(entrancePage.getStocks(), HKMarketFragment::stockId), position);
    }

    private void bindMarketTitle(SectionTitle data, final IViewInjector injector) {
        TextView title = (TextView) injector.findViewById(R.id.tv_title);
        title.setText(data.getTitle());
        // Only MONTHPLAN_ALL titles get the 30 dp icon and the month_title view, and that view
        // shows only when the section has rows after its header.
        ResourceUtils.setCompoundDrawable(mActivity, title, TextUtils.equals(data.getTag(), "MONTHPLAN_ALL") ? ResourceUtils.getDrawable(R.drawable.monthly_payment) : null, UIUtil.dip2px(30), UIUtil.dip2px(30));
        injector.findViewById(R.id.month_title).setVisibility(TextUtils.equals(data.getTag(), "MONTHPLAN_ALL") && ((List) sectionMap.get("MONTHPLAN_ALL")).size() > 1 ? View.VISIBLE : View.GONE);
        // Each bind subscribes a new throttled observer that routes the click by section tag.
        RxView.clicks(injector.itemView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new TitleClickObserver(this, data));
    }

    private void bindAnalyseItem(AnalyseItem data, IViewInjector injector) {
        // 列表中不会出现此类型
        throw null;
    }

    private void bindMonitorContent(MonitorItem data, IViewInjector injector) {
        injector.clicked(R.id.tv_title, this::onMonitorClick);
        HKMarketAccountGuideView accountGuideView = (HKMarketAccountGuideView) injector.findViewById(R.id.container_level_update);
        // Permission 1 or lower shows the account guide instead of the monitor content.
        if (SingleManager.getUserInfo().getHKQuotePermission() <= 1) {
            accountGuideView.injectData();
            accountGuideView.setVisibility(View.VISIBLE);
            injector.gone(R.id.monitor_content_view);
        } else {
            accountGuideView.setVisibility(View.GONE);
            injector.visible(R.id.monitor_content_view);
        }
        injector.clicked(R.id.monitor_content_view, v -> handleMonitorClick(data, v));
        // 列表中不会出现此类型
        throw null;
    }

    private void onMonitorClick(View v) {
        // A logged-out user goes to login first. onLoginResult then opens the monitor only if the
        // result is RESULT_OK and the user is logged in.
        if (SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 0);
        } else {
            //跳转到 登录第一步
            ((BaseActivity) mActivity).startActivityForResult(new Intent(mActivity, LoginActivity.class), (activity, requestCode, resultCode, intent) -> onLoginResult(activity, requestCode, resultCode, intent));
        }
    }

    private void onLoginResult(BaseActivity baseActivity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
            MonitorElfActivity.start(mActivity, 0);
        }
    }

    private void handleMonitorClick(MonitorItem data, View v) {
        // 列表中不会出现此类型
        throw null;
    }

    private void bindEntranceList(ModuleEntrancePage data, IViewInjector injector) {
        RecyclerView recyclerView = (RecyclerView) injector.findViewById(R.id.market_entrance_rv);
        // The inner grid adapter is created once per row view; later binds only push the entry
        // list again.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 5));
            SlimAdapter.create()
                    .register(R.layout.item_entrance_hk, ModuleEntranceItem.class, (ModuleEntranceItem data1, IViewInjector injector1) -> bindEntranceItem(data1, injector1))
                    .attachTo(recyclerView)
                    .updateData(data.getEntranceItemList());
        }
        ((SlimAdapter) recyclerView.getAdapter()).updateData(data.getEntranceItemList());
    }

    private void bindEntranceItem(ModuleEntranceItem data, IViewInjector injector) {
        ImageView imgView = (ImageView) injector.findViewById(R.id.iv_entrance);
        ImageLoader.load(mActivity, data.getIconResId(), imgView);
        injector.text(R.id.tv_entrance, data.getModuleName());
        // Clicks run the listener stored on the entrance item in initEntrances.
        injector.clicked(R.id.container, view -> dispatchEntranceClick(data, view));
    }

    // 排行数据的 adapter 绑定
    private void bindStockItem(final RankItem data, final IViewInjector injector) {
        // Reads the cached trend for market plus code; a missing or cleared reference passes null
        // to the trend view.
        SoftReference reference = (SoftReference) trendCache.get(data.market + data.code);
        TrendData trendData = reference != null ? (TrendData) reference.get() : null;
        final TrendView trendView = (TrendView) injector.findViewById(R.id.v_trend);
        trendView.setData(trendData);
        // The delay tag shows when the hk permission is 1 or lower.
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE);
        injector.text(R.id.tv_name, data.name)
                .text(R.id.tv_code, data.code + "." + data.market.toUpperCase())
                .text(R.id.tv_now, data.price)
                .text(R.id.tv_roc, data.changeRate)
                .textColor(R.id.tv_now, data.color)
                .textColor(R.id.tv_roc, data.color);
        // Row clicks open the detail pager over the whole section.
        bindStockClick(injector.itemView(), data, sectionMap);
    }

    // 热点版块的 adapter 绑定
    private void bindHotPanel(HotPanelItem panel, IViewInjector injector) {
        // Shows the panel's change, then the leading stock's change rate and name, all derived
        // from the panel quote by ColorAmountFormatter.
        Stock stock = panel.getQuote().getStock();
        injector.text(R.id.tv_panel_name, stock.getName());
        injector.text(R.id.tv_roc, ColorAmountFormatter.formatChange(panel.getQuote()));
        injector.textColor(R.id.tv_roc, ColorAmountFormatter.getChangeColor(panel.getQuote()));
        injector.text(R.id.tv_stock_percent, ColorAmountFormatter.formatLeadingChangeRate(ColorAmountFormatter.getLeadingStock(panel.getQuote())));
        injector.textColor(R.id.tv_stock_percent, ColorAmountFormatter.getLeadingChangeRateColor(ColorAmountFormatter.getLeadingStock(panel.getQuote())));
        injector.text(R.id.tv_stock_name, ColorAmountFormatter.getLeadingStockName(ColorAmountFormatter.getLeadingStock(panel.getQuote())));
        // A click opens the panel's stock only when the quote has sector data; see
        // HotPanelClickObserver.
        RxView.clicks(injector.findViewById(R.id.ll_hot_panel_item))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new HotPanelClickObserver(this, panel, stock));
    }

    private void bindAllStockItem(HKStockItem data, final IViewInjector injector) {
        // The second value column is hidden and blank when the grid's selected index is 0 or less.
        // tv_index shows the value for the current sort type, formatted and coloured by
        // NewsReadStore.
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE);
        injector.text(R.id.tv_name, data.name)
                .text(R.id.tv_code, data.code + "." + data.market.toUpperCase())
                .text(R.id.tv_now, data.price)
                .visibility(R.id.tv_second, indexGridAdapter.getSelectedIndex() <= 0 ? View.GONE : View.VISIBLE)
                .text(R.id.tv_second, indexGridAdapter.getSelectedIndex() <= 0 ? "" : data.changeRate)
                .text(R.id.tv_index, NewsReadStore.formatIndexValue(data, indexGridAdapter.getSortType()))
                .textColor(R.id.tv_now, data.color)
                .textColor(R.id.tv_second, data.color)
                .textColor(R.id.tv_index, NewsReadStore.indexColor(data, indexGridAdapter.getSortType()));

        bindStockClick(injector.itemView(), data, sectionMap);
    }

    // 月供股票的 adapter 绑定
    private void bindMonthStockItem(final MonthPlanStock data, final IViewInjector injector) {
        injector.visibility(R.id.tv_delay, SingleManager.getUserInfo().getHKQuotePermission() <= 1 ? View.VISIBLE : View.GONE);
        injector.text(R.id.tv_name, data.name)
                .text(R.id.tv_code, data.code + "." + data.market.toUpperCase())
                .text(R.id.tv_now, data.price)
                .text(R.id.tv_dividend_yield, data.dividendYield)
                .text(R.id.tv_range_low, data.rangeLow)
                .text(R.id.tv_range_high, data.rangeHigh)
        ;
        // The marker and the price label share the item's horizontalBias, so they stay
        // horizontally aligned.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.iv_index).getLayoutParams();
        lp.horizontalBias = data.horizontalBias;
        injector.findViewById(R.id.iv_index).setLayoutParams(lp);

        ConstraintLayout.LayoutParams lpt = (ConstraintLayout.LayoutParams) injector.findViewById(R.id.tv_now).getLayoutParams();
        lpt.horizontalBias = data.horizontalBias;
        injector.findViewById(R.id.tv_now).setLayoutParams(lpt);
        // The stock block opens the detail pager, while a click elsewhere on the row opens the
        // monthly plan page.
        bindStockClick(injector.findViewById(R.id.layout_stock), data, sectionMap);
        injector.itemView().setOnClickListener(view -> onMonthStockClick(data, view));
    }

    //绑定，跳转到Webview 的页面展示。
    private void onMonthStockClick(MonthPlanStock data, View view) {
        // ClickThrottle drops rapid repeats. Login comes first, then an opened account, and only
        // then does the web page open.
        if (ClickThrottle.tryAcquire()) {
            if (!SingleManager.getUserInfo().isLogin()) {
                LoginActivity.start(mActivity);
            } else if (!SingleManager.getUserInfo().isOpenedAccount()) {
                SchemeNavigator.navigate(mActivity, "fentaLor-goto://main_trade");
            } else {
                // The web path takes the stock code and the numeric market type from
                // MarketCodeUtils.
                CommonWebViewActivity.start(mActivity, "", HttpDomainPath.buildWebUrl(
                        String.format("/webapp/market/monthly.html#/edit/%s/%d", data.code,
                                MarketCodeUtils.getMarketType(data.market))));
            }
        }
    }

    private void bindIndexItem(IndexPage data, IViewInjector injector) {
        bindIndexPager(data, injector);

    }


    // 首页滑动条的绑定
    private void bindIndexPager(IndexPage indexPage, IViewInjector injector) {
        updateIndicators(injector, indexPage);
        RecyclerView recyclerView = (RecyclerView) injector.findViewById(R.id.recycler_view);
        // Three cards fill the screen width minus 8 dp. For example, a 1080 px screen with 8 dp at
        // 24 px gives 352 px per card and a 1056 px list.
        int itemWidth = (UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(8)) / 3;
        recyclerView.getLayoutParams().width = itemWidth * 3;
        // The snap helper, click listener and adapter are attached only on the first bind; later
        // binds just refresh the cards.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            new MarketTopPageSnapHelper()
                    .attach(recyclerView, pageIndex -> onPageChanged(indexPage, injector, pageIndex));
            new IndexItemClickListener(mActivity, position -> onIndexStockClick(indexPage, position))
                    .attach(recyclerView);
            // 实现首页滑动的 具体的adapter
            recyclerView.setAdapter(new MarketTopAdapter(mActivity, indexPage));
            //滚动至position位置
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(indexPage.getPageIndex() * 3, 0);
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
        }

    }

    // ipo 中心 板块
    private void bindIpoPage(IpoMarketPage data, IViewInjector injector) {
        // Empty or null counts show as --.
        injector.text(R.id.tvAvailableSubscription, valueOrDash(data.getData().getApplying()));
        injector.text(R.id.tvPlacementResult, valueOrDash(data.getData().getPublish()));
        injector.text(R.id.tvTodayListed, valueOrDash(data.getData().getList()));
        injector.text(R.id.tvWaitListing, valueOrDash(data.getData().getWaitListing()));
        injector.text(R.id.tvTodayDark, valueOrDash(data.getData().getGrey()));

        //点击item 跳转到 新股中心。
        RxView.clicks(injector.itemView())
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {
                    @Override
                    public void onNext(Unit value) {
                        NewStockCenterActivity.start(injector.itemView().getContext());
                    }
                });
    }

    private void loadIpoCount() {
        //如果当前项目没配置IPO， 则直接返回
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.IPO_ICON_FULLWIDTH)) {
            return;
        }
        // The request is bound to the fragment lifecycle rather than to disposables. The response
        // updates the IpoMarketPage in topList and redraws it only if it is currently in
        // displayList.
        new IPOLoader().queryIpoTodayCount().compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse<IpoMarketCount>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(BaseResponse<IpoMarketCount> value) {
                        for (MarketItem data : (List<MarketItem>) topList) {
                            if (data instanceof IpoMarketPage) {
                                ((IpoMarketPage) data).setData(value.getData());
                                int index = displayList.indexOf(data);
                                if (index >= 0) {
                                    adapter.notifyItemChanged(index);
                                }
                                break;
                            }
                        }

                    }
                });
    }

    private String valueOrDash(String value) {
        // Both null and empty strings map to --.
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    // 绑定ipo中心的数据
    private void bindIpoCenterPage(IpoCenterPage data, IViewInjector injector) {
        injector.text(R.id.tv_title, ResourceUtils.getString(R.string.ipo_centers));
        // 列表中不会出现此类型
        throw null;
    }

    // 上方股票-总概
    private void bindOverview(final MarketOverview data, final IViewInjector injector) {
        // The counts and time come from the overview that updateHkRankInfo fills from HK_ALL rank
        // data.
        injector.text(R.id.fall_count_tv, data.getFallCount());
        injector.text(R.id.rise_count_tv, data.getRiseCount());
        injector.text(R.id.time_tv, data.getTime());
        MarketOverviewView marketOverviewView = (MarketOverviewView) injector.findViewById(R.id.market_overview);
        marketOverviewView.updateData(data.getOverviewData());
    }

    private void showRankIndexPopup(View anchor) {
        // The popup is created once. Its dismiss sets scrollIdle back to true, undoing the false
        // set before it opened.
        if (rankIndexPopup == null) {
            rankIndexPopup = new RankIndexPopup(mActivity, (index, sortType) -> onRankSortChanged(index, sortType)) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    //同步一下状态位
                    HKMarketFragment.this.scrollIdle = true;
                }
            };
        }
        rankIndexPopup.showAsDropDown(anchor);
    }

    private void onRankSortChanged(int index, Integer sortType) {
        // Choosing from the popup selects grid index 7, applies the chosen sort type, resets to
        // ascending and restarts the rank stream, so HK_ALL reloads in that order.
        indexGridAdapter.setSelectedIndex(7);
        indexGridAdapter.setSortType(sortType);
        sortAscending = true;
        startRankWatch();
    }

    // 半排版 股票列表的绑定
    private void bindAllStockFilter(AllStockFilter data, IViewInjector injector) {
        TextView title = (TextView) injector.findViewById(R.id.tv_title);
        title.setText(data.getTitle());
        // Title clicks open the full rank list through FilterClickObserver.
        RxView.clicks(title)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new FilterClickObserver(this, data));

        GridView grid = (GridView) injector.findViewById(R.id.grid);
        // Every bind reuses the same indexGridAdapter, so the selection survives rebinding.
        grid.setAdapter(indexGridAdapter);
        grid.setOnItemClickListener((parent, v, position, id) -> onIndexItemSelected(injector, parent, v, position, id));
    }

    private void onIndexItemSelected(IViewInjector injector, AdapterView<?> parent, View dyView, int position, long id1) {
        //当前选择和原来选择的不一样
        if (indexGridAdapter.getSelectedIndex() != position) {
            indexGridAdapter.setSelectedIndex(position);
            sortAscending = true;
            adapter.notifyItemChanged(injector.getItemPosition());
            startRankWatch();
        } else if (position == 7) {
            scrollIdle = false;
            showRankIndexPopup(dyView);
        }

    }

}
