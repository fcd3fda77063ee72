/*
 * Shows a pageable, sortable and filterable list of warrants for a market and an optional
 * underlying stock. It runs either inside a stock detail page or on its own with a stock header.
 * initBaseView wires the views, finds the shared StockDetailViewModel and picks the stock.
 * onVisibleChange then starts fetchWarrants, which polls the server on an interval, and stops the
 * poll when the fragment is hidden. The filter popups, the sort header, pull-to-refresh and the
 * scroll window each edit shared fields (filter, sortType, sortDescending, offset) and then call
 * fetchWarrants, whose buildRequest reads those fields again on every poll tick. Realtime quote
 * and top-info subscriptions are collected in one CompositeDisposable, while the list poll is
 * tracked on its own in requestDisposable.
 */
package com.fentalor.stock.module.quote.warrant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.port.fragment.BaseStockTabFragment;
import com.fentalor.stock.module.quote.warrant.adapter.WarrantAdapter;
import com.fentalor.stock.module.quote.warrant.api.WarrantLoader;
import com.fentalor.stock.module.quote.warrant.api.bean.IssuesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantStock;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.fentalor.stock.module.quote.warrant.view.MultiFilterPopup;
import com.fentalor.stock.module.quote.warrant.view.SelectPopup;
import com.fentalor.stock.module.quote.warrant.view.StockItem2;
import com.fentalor.stock.module.quote.warrant.view.WarrantSelectedView;
import com.fentalor.stock.utils.ClickThrottle;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.RankItemListener;
import com.fentalor.stock.views.hvscroll.ScrollItemHelper;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.secu.StockData;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import event.SelectEvent;
import event.TypeEvent;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import observer.ApiObserver;

import com.trello.rxlifecycle4.android.FragmentEvent;

/**
 * Serves as its own listener for clicks, the sort header, pull-to-refresh, the multi-filter popup
 * and app bar offsets, so every UI source leads back to the same shared fields and to
 * fetchWarrants.
 */
public class WarrantFragment extends BaseStockTabFragment implements View.OnClickListener,
        LandTitleContainer.OnStateChangeListener, OnRefreshListener, MultiFilterPopup.OnMultiFilterListener, AppBarLayout.OnOffsetChangedListener {
    private TextView typeView, issuerView, expiryDateView, multiFilterView;
    private SelectPopup typePopup, expiryPopup, issuerPopup;
    private MultiFilterPopup filterPopup;
    /**
     * Raw map from type-popup row index to server type code, filled lazily by initTypeCodes on the
     * first type selection; mapSortType performs the reverse lookup.
     */
    private HashMap typeCodes = new HashMap();
    /**
     * Raw map from expiry-popup row index to a ConditionBean pair of bounds, filled lazily by
     * initExpiryConditionMap on the first expiry selection.
     */
    private HashMap expiryConditions = new HashMap();
    /**
     * Read from the arguments in onCreate, which runs before initBaseView passes it to the adapter
     * constructor.
     */
    private boolean fromAll;
    private String market;
    private View rootView;
    private View dividerLine;
    /**
     * The header views here are looked up only when the fragment is standalone and stay null
     * inside a stock detail page, so any code that touches them must run only when inStockDetail
     * is false.
     */
    private StockItem2 stockInfoView;
    private View divider;
    private WarrantSelectedView selectedView;
    private boolean showCbAd;
    /**
     * Underlying stock whose warrants are listed; when it is null, buildRequest sends a null
     * security_code and the list covers the whole market.
     */
    private Stock stock;
    private StateLayout stateLayout;
    private RefreshLayout refreshLayout;
    private LandTitleContainer titleContainer;
    private WarrantAdapter adapter;
    private HVSRecyclerView recyclerView;
    /**
     * Holds only the latest page. Each successful poll replaces it rather than appending to it,
     * and whether it is empty decides between the success, empty and error views.
     */
    private List<WarrantStock> warrants = new ArrayList<>();
    private boolean sortDescending;
    /**
     * Server sort type code; the argument read in onCreate overrides this default, and the header
     * sort control changes it later.
     */
    private int sortType = 4;
    /**
     * Total row count reported by the server; while it is at most pageSize the scroll listener
     * does not move the window.
     */
    private int total;
    private AppBarLayout appBarLayout;
    /**
     * Index of the first row in the fetched window. It starts at 0, the scroll listener moves it
     * in steps of 5, and refresh and filter changes reset it to 0. It is volatile because
     * buildRequest reads it on the interval scheduler's thread.
     */
    private volatile int offset = 0;
    private final int pageSize = 30;
    /**
     * Set from a SelectEvent and used up, then cleared, the next time the fragment becomes
     * visible.
     */
    private SelectEvent pendingSelection;
    private WarrantLoader loader = new WarrantLoader();
    /**
     * Tracks only the current polling subscription, so cancelRequestAndGetDelay can stop it
     * without touching the realtime subscriptions.
     */
    private Disposable requestDisposable;
    private StockDetailViewModel detailViewModel;
    /**
     * Collects the realtime and top-info subscriptions so they can all be cleared together when
     * the fragment is hidden.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private boolean inStockDetail = true;
    /**
     * A single FilterBean shared by every request. The popups and the multi-filter each write
     * their own fields into it, and resetFilters swaps in a fresh one.
     */
    private WarrantRequest.FilterBean filter = new WarrantRequest.FilterBean();
    /**
     * Set at the end of initBaseView; setStock resets the filters only after this, because
     * resetFilters touches views.
     */
    private boolean initialized = false;
    private List<IssuesResponse.IssuesBean> issuers = new ArrayList<>();
    /**
     * Prevents a second issuer request while one is still in flight; it is cleared in doFinally
     * whatever the outcome.
     */
    private boolean issuesLoading = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_warrant;
    }

    /**
     * Walks up the parent fragments to the nearest StockDetailFragment so the ViewModel is shared
     * with that page; with no such ancestor the model is scoped to this fragment. inStockDetail is
     * then derived from whether the model already carries a stock, and that flag decides between
     * the standalone toolbar and header or the embedded layout.
     */
    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        this.rootView = rootView;
        Fragment parent = this;
        while (true) {
            parent = parent.getParentFragment();
            if (parent == null || parent instanceof StockDetailFragment) {
                break;
            }
        }
        detailViewModel = new ViewModelProvider(parent != null ? parent : this).get(StockDetailViewModel.class);
        inStockDetail = detailViewModel.stock != null;
        if (!inStockDetail) {
            View actionBar = rootView.findViewById(R.id.toolbar_layout);
            actionBar.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.warrant_search_tv).setOnClickListener(v -> onSearchClick(v));
            stockInfoView = rootView.findViewById(R.id.layout_stock_info);
            stockInfoView.setOnClickListener(v -> onStockInfoClick(v));
            divider = rootView.findViewById(R.id.v_divider);
            selectedView = rootView.findViewById(R.id.layout_warrant_info);
        } else {
            View actionBar = rootView.findViewById(R.id.toolbar_layout);
            actionBar.setVisibility(View.GONE);
        }
        dividerLine = rootView.findViewById(R.id.v_line_pop);
        dividerLine.setBackgroundColor(ResourceUtils.getColor(R.color.dividerColor));
        typeView = rootView.findViewById(R.id.tv_warrant_type);
        issuerView = rootView.findViewById(R.id.tv_issuer);
        expiryDateView = rootView.findViewById(R.id.tv_duo_date);
        multiFilterView = rootView.findViewById(R.id.tv_multi_filter);
        // The multi-filter label starts in its unselected colour; restoreFilterState and
        // onFilterChanged-driven updates recolour it later.
        updateMultiFilterColor(false);
        typeView.setOnClickListener(this);
        issuerView.setOnClickListener(this);
        expiryDateView.setOnClickListener(this);
        multiFilterView.setOnClickListener(this);
        stateLayout = rootView.findViewById(R.id.state_view);
        stateLayout.setEmptySrc(R.drawable.empty_warrant);
        stateLayout.setEmptyText(R.string.not_warrant);
        stateLayout.setErrorText(R.string.error_warrant);
        stateLayout.setTimeoutText(R.string.error_warrant);
        // Retrying from the error or timeout view shows the loading state first and then starts a
        // new poll.
        stateLayout.setOnReloadListener(() -> reload());
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        titleContainer = rootView.findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(false);
        titleContainer.registerListener();
        titleContainer.setChangeListener(this);
        // Sets the header's initial sort indicator from sortType so it matches the order of the
        // first request.
        titleContainer.reSetChildState(sorting.SortConverter.toStateCode(sortType), 1);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        adapter = new WarrantAdapter(mActivity, fromAll);
        adapter.setRankItemListener(new RankItemListener() {
            @Override
            public boolean onItemLongClick(int position) {
                return ScrollItemHelper.handleLongClick(this, position);
            }

            @Override
            public boolean onItemClick(int position) {
                // Builds codes from the current page only, each prefixed with "hk", so the detail
                // activity can page through the other warrants; the tapped row is converted with
                // adapter.getPosition before it is passed on.
                List<String> stocks = new ArrayList<>();
                for (WarrantStock stock : warrants) {
                    stocks.add("hk" + stock.code);
                }
                if (!stocks.isEmpty()) {
                    StockDetailActivity.startActivity(mActivity, stocks, adapter.getPosition(position));
                } else {
                    WarrantStock stock = adapter.getStock(position);
                    if (stock != null) {
                        StockDetailActivity.startActivity(mActivity, "hk", stock.code);
                    }
                }
                return true;
            }
        });
        // The adapter receives the initial empty list; later pages reach it through updateData,
        // because fetchWarrants reassigns warrants instead of filling this list.
        adapter.setDataList(warrants);
        recyclerView.setAdapter(adapter);
        addScrollListener();
        appBarLayout = rootView.findViewById(R.id.warrant_app_bar);
        appBarLayout.addOnOffsetChangedListener(this);
        initPopups();

        // On an HK warrant or CBBC detail page, the list is for the related underlying stock taken
        // from the current quote. It falls back to the page's own stock when the quote or the
        // related data is missing. Any other stock is used directly, and the market always comes
        // from the page's stock.
        if (detailViewModel.stock != null) {
            if (detailViewModel.stock.isHKWarrant() || detailViewModel.stock.isHKCbbc()) {
                QuoteInfo quoteInfo = detailViewModel.getQuoteInfoLiveData().getValue();
                if (quoteInfo != null) {
                    StockData stockData = quoteInfo.getQuote_data().getWarrantData();
                    if (stockData != null && stockData.getRelative_stock_data() != null) {
                        stock = stockData.getRelative_stock_data().getStock();
                    }
                }
                if (stock == null) {
                    stock = detailViewModel.stock;
                }
            } else {
                stock = detailViewModel.stock;
            }
            market = detailViewModel.stock.getMarket();
        }
        initialized = true;
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Moves a 30-row server window as the user scrolls. For example, with offset 0 the window
        // ends at 30; scrolling down with last visible row 26 gives 30 − 26 = 4 ≤ 5, so the new
        // offset is 5 and rows 5–34 are fetched. Scrolling up only moves back when offset > 0, and
        // because offset changes only in steps of 5 from 0, it never drops below 0.
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (total <= pageSize) {
                return;
            }
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = offset;
            int last = offset + pageSize;
            int newFirst = first;
            int dispFirst = lm.findFirstVisibleItemPosition();
            int dispLast = lm.findLastVisibleItemPosition();
            if (first > 0 && dispFirst - first <= 5 && dy < 0) { // 到顶部，仅需要拉取上面的
                newFirst -= 5;
            } else if (last - dispLast <= 5 && dy > 0) { // 到底部，仅需要拉取下面的
                newFirst += 5;
            }
            // Refetches only when the window actually moved; fetchWarrants cancels the running
            // poll before starting the new one.
            if (offset != newFirst) {
                offset = newFirst;
                YXLog.d(TAG, "first = " + offset + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
                fetchWarrants();
            }
        }
    };

    /**
     * Users whose quote permission for the stock's market is below 2 get a delayed-quote stream at
     * the delayed refresh rate; higher levels get a stream built with their permission level at
     * the resend rate.
     */
    private void subscribeRealtime() {
        int permissionLevel = SingleManager.getUserInfo().getQuotePermission(stock.getMarket());
        int freq;
        RealtimeStream realtimeStream;
        if (permissionLevel < 2) {
            realtimeStream = QuoteManager.buildRealtimeStream(stock, 1, false, 0);
            freq = GlobalSettingManager.get().getDelayQuoteRealtimeFreq();
        } else {
            freq = GlobalSettingManager.get().getQuoteResendFreq();
            realtimeStream = QuoteManager.buildRealtimeStream(stock, 1, permissionLevel);
        }
        // Keeps only data-source streams and ends the subscription at STOP. Error side effects run
        // on the main thread in handleStream, and only successful streams reach onNext.
        QuoteModelHelper.getQuoteManager().beginWatchStream(realtimeStream, freq)
                .filter(stream -> isDataSourceStream(stream))
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(stream -> handleStream(stream))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RealtimeStream>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Adding the subscription here lets clearDisposables stop the realtime
                        // feed when the fragment is hidden.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(RealtimeStream stream) {
                        super.onNext(stream);
                        // stockInfoView is non-null here because subscribeRealtime is reached only
                        // through loadTopInfo on the standalone path.
                        stockInfoView.bindRealtimeData(stream);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private static boolean isDataSourceStream(RealtimeStream stream) {
        return stream.isDataSource();
    }

    /**
     * Used as a filter predicate: on an error it logs, ends any refresh spinner and shows a
     * network toast when offline, and it lets the stream through only when it succeeded.
     */
    private boolean handleStream(RealtimeStream stream) {
        if (stream.getError() != null) {
            YXLog.v(TAG, "receive RealtimeStream error:" + stream.getError().toString());
            refreshLayout.finishRefresh();
            if (!NetUtil.isNetWorkConnected(mActivity)) {
                Tip.showToastQuiet(getString(R.string.network_error));
            }
        }
        return stream.isSuccessed();
    }

    /**
     * Pull-to-refresh always returns to the first window rather than refetching the current one.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        offset = 0;
        fetchWarrants();
    }

    /**
     * Does nothing without a stock. Otherwise it starts the realtime header feed and requests top
     * info, which is bound into selectedView together with the stock id and the CB ad flag from
     * the arguments.
     */
    private void loadTopInfo() {
        if (stock == null) {
            return;
        }
        subscribeRealtime();
        loader.queryWarrantTopInfo(stock.getMarket(), stock.getCode(), 0)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new ApiObserver<BaseResponse<WarrantTopResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(BaseResponse<WarrantTopResponse> response) {
                        super.onNext(response);
                        selectedView.bindData(response.getData(), stock.getId(), showCbAd);
                    }

                });
    }

    private void showTypePopup() {
        typePopup.showAsDropDown(dividerLine);
    }

    /**
     * Built lazily because the issuer list arrives on demand; the popup is created with the same
     * issuers list whose indexes popupListener maps back to issuer ids.
     */
    private void showIssuerPopup() {
        if (issuerPopup == null) {
            issuerPopup = new SelectPopup<IssuesResponse.IssuesBean>(mActivity, issuers, popupListener) {
                @Override
                public String getItemText(IssuesResponse.IssuesBean item) {
                    return getIssuerName(item);
                }

                public String getIssuerName(IssuesResponse.IssuesBean item) {
                    return item.name;
                }

                @Override
                public void onDismiss() {
                    // Stores the popup's current selection, then updates the label after 50 ms so
                    // the button state follows the dismissal.
                    issuerPopup.setSelectedSet(getSelectedSet());
                    issuerView.postDelayed(() -> refreshButtonState(), 50);
                }

                private void refreshButtonState() {
                    boolean selected = !getSelectedSet().isEmpty();
                    issuerView.setSelected(selected);
                    issuerView.setTextColor(ResourceUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
                }
            };
        }
        issuerPopup.showAsDropDown(dividerLine);
    }

    /**
     * Tells the popups apart by identity and turns the selected row indexes into filter values.
     * After updating the filter it dismisses the popup, goes back to the first window and scrolls
     * to the top, and it fetches only when refresh is true; the pending-selection path passes
     * false.
     */
    private SelectPopup.OnSelectListener popupListener = new SelectPopup.OnSelectListener() {
        @Override
        public void onSelectChanged(TreeSet<Integer> set, SelectPopup popup, boolean refresh) {
            if (popup == issuerPopup) {
                List<Integer> selectedIds = new ArrayList<>();
                for (Integer index : set) {
                    // Relies on the popup rows being in the same order as the issuers list,
                    // because row index i is turned into issuers.get(i).id.
                    selectedIds.add(issuers.get(index).id);
                }
                filter.issuer = selectedIds;
            } else if (popup == typePopup) {
                if (typeCodes.isEmpty()) {
                    initTypeCodes();
                }
                List<Integer> typeCodeList = new ArrayList<>();
                for (Integer index : set) {
                    // A row index with no mapping yields a null entry in filter.type.
                    typeCodeList.add((Integer) typeCodes.get(index));
                }
                filter.type = typeCodeList;
            } else if (popup == expiryPopup) {
                if (expiryConditions.isEmpty()) {
                    initExpiryConditionMap();
                }
                List<WarrantRequest.FilterBean.ConditionBean> conditionBeans = new ArrayList<>();
                for (Integer index : set) {
                    conditionBeans.add((WarrantRequest.FilterBean.ConditionBean) expiryConditions.get(index));
                }
                filter.to_expire_date = conditionBeans;
            }

            popup.dismiss();
            offset = 0;
            recyclerView.scrollToPosition(0);
            if (refresh) {
                fetchWarrants();
            }
        }
    };

    /**
     * Collapses the app bar without animation and posts the popup, so it is anchored to
     * dividerLine after the layout has moved.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_warrant_type) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(() -> showTypePopup());
        } else if (id == R.id.tv_duo_date) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(() -> showExpiryPopup());
        } else if (id == R.id.tv_multi_filter) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(() -> showMultiFilter());
        } else if (id == R.id.tv_issuer) {
            appBarLayout.setExpanded(false, false);
            appBarLayout.post(() -> onIssuerClick());
        }
    }

    /**
     * The first tap on the issuer button loads the list and opens the popup when it arrives; later
     * taps open it directly.
     */
    private void onIssuerClick() {
        if (issuers.isEmpty()) {
            loadIssues();
        } else {
            showIssuerPopup();
        }
    }

    /**
     * Skips the request when issuers are already loaded or a request is pending.
     */
    private void loadIssues() {
        if (!issuers.isEmpty() || issuesLoading) {
            return;
        }
        issuesLoading = true;
        loader.getIssuesList()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .filter(response -> isValidIssuesResponse(response))
                .doFinally(this::clearIssuesLoading)
                .subscribe(response -> onIssuesLoaded(response),
                        Throwable::printStackTrace);
    }

    private void onIssuesLoaded(BaseResponse<IssuesResponse> response) {
        // Checks again for an empty list so a late response cannot add the issuers twice.
        if (issuers.isEmpty()) {
            issuers.addAll(response.getData().list);
            showIssuerPopup();
        }
    }

    private void clearIssuesLoading() {
        issuesLoading = false;
    }

    private static boolean isValidIssuesResponse(BaseResponse<IssuesResponse> response) {
        return response.isSuccess() && Check.isNotEmpty(response.getData().list);
    }

    private void showExpiryPopup() {
        expiryPopup.showAsDropDown(dividerLine);
    }

    /**
     * Shows the label in the primary colour while the popup is open; the popup's onDismiss sets
     * the final colour from hasSelection.
     */
    private void showMultiFilter() {
        multiFilterView.setTextColor(ResourceUtils.getColor(mActivity, R.color.textColorPrimary));
        filterPopup.show(dividerLine, filter);
    }

    /**
     * Arguments set the initial sort type (default 4), the adapter mode and the CB ad flag. Type
     * events are always handled until DESTROY, while selection events are subscribed only when the
     * host is WarrantActivity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortType = bundle.getInt("key_warrant_type", 4);
            fromAll = bundle.getBoolean("is_from_all", false);
            showCbAd = bundle.getBoolean("KEY_SHOW_CB_AD", false);
        }
        SingleManager.getRxBus().toAutoLifecycleObservable(this, TypeEvent.class, FragmentEvent.DESTROY)
                .subscribe(event -> onTypeSelected(event), Throwable::printStackTrace);
        if (mActivity instanceof WarrantActivity) {
            SingleManager.getRxBus().toAutoLifecycleObservable(this, SelectEvent.class, FragmentEvent.DESTROY)
                    .subscribe(event -> onSelectionEvent(event));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the root view kept from an earlier pass, so a repeated onCreateView gives back
        // the same hierarchy and its listeners instead of inflating a new one.
        View view = rootView != null ? rootView : super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public int getStockTabType() {
        return 504;
    }

    private void onSearchClick(View v) {
        // Drops taps that ClickThrottle rejects, so rapid taps open the search screen at most once
        // per throttle window.
        if (ClickThrottle.tryAcquire()) {
            WarrantStockSearchActivity.start(mActivity, 1, true, null, 100);
        }
    }

    private void onStockInfoClick(View v) {
        StockDetailActivity.startActivity(mActivity, stock);
    }

    /**
     * An empty code clears the stock and makes the list market-wide. Once the views exist, the
     * filters are reset, but nothing is fetched here; the next visibility change triggers the
     * fetch.
     */
    public void setStock(String stockCode, String market) {
        this.market = market;
        this.stock = Check.isNotEmpty(stockCode) ? Stock.newStock(this.market, stockCode) : null;
        if (initialized) {
            resetFilters();
        }
    }

    /**
     * Adds the event's type to the type popup's selection and refetches. The final filter.type is
     * the list that onSelectChanged rebuilds from the whole selected set, and the label is then
     * marked as selected.
     */
    private void onTypeSelected(TypeEvent event) {
        appBarLayout.setExpanded(false, true);
        if (filter.type == null) {
            filter.type = new ArrayList<>(2);
        }
        filter.type.add(event.getTypeCode());
        TreeSet set = typePopup.getSelectedSet();
        set.add(mapSortType(event.getTypeCode()));
        typePopup.setSelectedSet(set);
        popupListener.onSelectChanged(set, typePopup, true);
        typeView.setSelected(true);
        typeView.setTextColor(ResourceUtils.getColor(mActivity, R.color.guide_button_color));
    }

    /**
     * Reverse of initTypeCodes: it turns a server type code into a type-popup row. For example,
     * code 4 gives row 1 because typeCodes maps 1 to 4; any unlisted code gives -1.
     */
    private int mapSortType(int type) {
        switch (type) {
            case 4:
                return 1;
            case 3:
                return 0;
            case 2:
                return 2;
            case 1:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Only records the selection; onVisibleChange applies it, so a selection made while hidden
     * takes effect when the fragment is shown.
     */
    private void onSelectionEvent(SelectEvent event) {
        appBarLayout.setExpanded(false, true);
        setPendingSelection(event);
    }

    /**
     * The type and expiry rows come from string arrays, and their row order must match the index
     * maps in initTypeCodes and initExpiryConditionMap. Each popup syncs its selection on dismiss
     * and updates its label after 50 ms.
     */
    private void initPopups() {
        typePopup = new SelectPopup<String>(mActivity, Arrays.asList(getResources().getStringArray(R.array.warrant_type_array)), popupListener) {
            @Override
            public String getItemText(String item) {
                return getItemName(item);
            }

            public String getItemName(String item) {
                return item;
            }

            @Override
            public void onDismiss() {
                typePopup.setSelectedSet(getSelectedSet());
                typeView.postDelayed(() -> refreshButtonState(), 50);
            }

            private void refreshButtonState() {
                boolean selected = !getSelectedSet().isEmpty();
                typeView.setSelected(selected);
                typeView.setTextColor(ResourceUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
            }

        };
        expiryPopup = new SelectPopup<String>(mActivity, Arrays.asList(getResources().getStringArray(R.array.warrant_expiry_array)), popupListener) {
            @Override
            public String getItemText(String item) {
                return getItemName(item);
            }

            public String getItemName(String item) {
                return item;
            }

            @Override
            public void onDismiss() {
                expiryPopup.setSelectedSet(getSelectedSet());
                expiryDateView.postDelayed(() -> refreshButtonState(), 50);
            }

            private void refreshButtonState() {
                boolean selected = !getSelectedSet().isEmpty();
                expiryDateView.setSelected(selected);
                expiryDateView.setTextColor(ResourceUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
            }
        };
        filterPopup = new MultiFilterPopup(mActivity, this) {
            @Override
            public void onDismiss() {
                // Restores the label 100 ms after dismissal, coloured by whether any multi-filter
                // option is still selected.
                multiFilterView.postDelayed(() -> restoreFilterState(), 100);
            }

            private void restoreFilterState() {
                multiFilterView.setSelected(false);
                updateMultiFilterColor(filterPopup.hasSelection());
            }
        };
    }

    /**
     * Row index to server type code: row 0 gives 3, row 1 gives 4, row 2 gives 2 and row 3 gives
     * 1.
     */
    private void initTypeCodes() {
        typeCodes.put(0, 3);
        typeCodes.put(1, 4);
        typeCodes.put(2, 2);
        typeCodes.put(3, 1);
    }

    /**
     * Row index to a pair of bounds sent as to_expire_date; each row adds one condition, so
     * choosing rows 0 and 2 sends (0, 3) and (6, 12).
     */
    private void initExpiryConditionMap() {
        expiryConditions.put(0, new WarrantRequest.FilterBean.ConditionBean(0L, 3L));
        expiryConditions.put(1, new WarrantRequest.FilterBean.ConditionBean(3L, 6L));
        expiryConditions.put(2, new WarrantRequest.FilterBean.ConditionBean(6L, 12L));
        expiryConditions.put(3, new WarrantRequest.FilterBean.ConditionBean(12L, 0L));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is allowed only while the app bar is fully expanded at offset 0; any
        // collapse gives a negative offset and turns it off.
        refreshLayout.setEnableRefresh(verticalOffset >= 0);
    }

    /**
     * Copies only the eight range fields from the multi-filter, so the type, issuer and expiry
     * choices made through the popups stay in place; the list then restarts at the first window.
     */
    @Override
    public void onFilterChanged(WarrantRequest.FilterBean filter) {
        this.filter.moneyness = filter.moneyness;
        this.filter.leverage_ratio = filter.leverage_ratio;
        this.filter.premium = filter.premium;
        this.filter.outstanding_ratio = filter.outstanding_ratio;
        this.filter.strike_price = filter.strike_price;
        this.filter.exchange_ratio = filter.exchange_ratio;
        this.filter.call_price = filter.call_price;
        this.filter.implied_volatility = filter.implied_volatility;
        offset = 0;
        recyclerView.scrollToPosition(0);
        fetchWarrants();
    }

    private void updateMultiFilterColor(boolean selected) {
        multiFilterView.setTextColor(ResourceUtils.getColor(mActivity, selected ? R.color.guide_button_color : R.color.textColorSecond));
    }

    /**
     * Stops a running poll and returns 200 ms so the caller's next subscription starts later; it
     * returns 0 when nothing was running. onVisibleChange uses it only to cancel.
     */
    public int cancelRequestAndGetDelay() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
            return 200;
        }
        return 0;
    }

    /**
     * Resets the delayed flag and then sets it for quote permission 1 or lower.
     */
    private void fetchWarrants() {
        int delay = cancelRequestAndGetDelay();
        adapter.setDelayed(false);
        int permission = SingleManager.getUserInfo().getQuotePermission(market);
        adapter.setDelayed(permission <= 1);
        // For HK under the isPayPreTimes strategy the period is Integer.MAX_VALUE seconds, so in
        // practice only the immediate tick runs; otherwise the list repeats at the rank polling
        // rate. interval(0, …) always fires once straight away.
        int freq = "hk".equals(market) && SingleManager.getFeatureStrategy().isPayPreTimes()
                ? Integer.MAX_VALUE : GlobalSettingManager.get().getRankPallFreq();
        Observable.interval(0, freq, TimeUnit.SECONDS)
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .flatMap(aLong -> buildRequest(aLong))
                .subscribe(new ApiObserver<BaseResponse<WarrantResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        requestDisposable = d;
                    }

                    @Override
                    public void onNext(BaseResponse<WarrantResponse> response) {
                        super.onNext(response);
                        // On an unsuccessful response, warrants keeps the previous page, so the
                        // state view below reflects the old data.
                        if (response.isSuccess()) {
                            total = response.getData().total;
                            warrants = response.getData().warrants;
                            // Uses offset as it stands when the response arrives, which is where
                            // the adapter places the page within total.
                            adapter.updateData(offset, total, warrants);
                            if (mActivity instanceof WarrantActivity && "hk".equals(market)) {
                                QuoteAccessTracker.INSTANCE.track("Market-Warrants-Warrants", "Access1", stock != null ? stock.getId() : null);
                            } else if (isShowing()) {
                                QuoteAccessTracker.INSTANCE.track("HKindex-detailpage-warrants", "Access1", stock != null ? stock.getId() : null);
                            }
                        }
                        if (!warrants.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showEmptyView();
                        }
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // A failed poll keeps any rows already shown; with no rows it shows the
                        // error view when online and the timeout view when offline.
                        if (!warrants.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            if (NetUtil.isNetWorkConnected(mActivity)) {
                                stateLayout.showErrorView();
                            } else {
                                stateLayout.showTimeoutView();
                            }
                        }
                        YXLog.e(TAG, t.getLocalizedMessage());
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Sort direction 0 means descending and 1 ascending; from and count come from the current
     * window.
     */
    private ObservableSource buildRequest(Long l) {
        WarrantRequest request = new WarrantRequest();
        request.market = market;
        request.security_code = stock == null ? null : stock.getCode();
        request.from = offset;
        request.count = pageSize;
        request.sort_direction = sortDescending ? 0 : 1;
        request.sort_type = sortType;
        // The request holds the same FilterBean object as the fragment, not a copy.
        request.filter = this.filter;
        Observable<BaseResponse<WarrantResponse>> o = loader.getWarrant(request);
        return o;
    }

    private void reload() {
        stateLayout.showLoadingView();
        fetchWarrants();
    }

    public void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
        }
    }

    /**
     * When shown standalone, the stock header is shown or hidden depending on whether there is a
     * stock, and the top info is loaded. A pending selection is applied in place of the normal
     * fetch. When hidden, the list poll and the realtime subscriptions are stopped.
     */
    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible) {
            if (!inStockDetail) {
                if (stock == null) {
                    stockInfoView.setVisibility(View.GONE);
                    selectedView.setVisibility(View.GONE);
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    stockInfoView.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
                stockInfoView.setStockInfo(stock);
                loadTopInfo();
            }
            // Applies the pending type row with refresh false, then selects and applies the
            // matching multi-filter category before clearing the pending event.
            if (pendingSelection != null) {
                TreeSet set = typePopup.getSelectedSet();
                set.add(mapSortType(pendingSelection.getType()));
                typePopup.setSelectedSet(set);
                popupListener.onSelectChanged(set, typePopup, false);
                filterPopup.select(pendingSelection.getCategory(), pendingSelection.getSubCategory());
                filterPopup.apply();
                updateMultiFilterColor(filterPopup.hasSelection());
                setPendingSelection(null);
            } else {
                fetchWarrants();
            }
        } else {
            cancelRequestAndGetDelay();
            clearDisposables();
        }
    }

    /**
     * Status 0 means no sort column and falls back to sort type 3 ascending. Otherwise status 2
     * means descending, and the header column is converted to a server sort type.
     */
    @Override
    public void onStateChanged(int type, int status) {
        YXLog.e(TAG, type + "  " + status);
        if (status == 0) {
            sortType = 3;
            sortDescending = false;
        } else {
            sortDescending = status == 2;
            sortType = sorting.SortConverter.toSortType(type);
        }
        fetchWarrants();
    }

    /**
     * Replaces the whole filter, clears each popup that has been created, restores the default
     * labels and returns to the first window. It does not fetch, and the issuer popup may not
     * exist yet.
     */
    public void resetFilters() {
        filter = new WarrantRequest.FilterBean();
        if (typePopup != null) {
            typePopup.clearSelection();
            typeView.setText(R.string.warrant_type);
        }
        if (issuerPopup != null) {
            issuerPopup.clearSelection();
            issuerView.setText(R.string.warrant_issuer);
        }
        if (expiryPopup != null) {
            expiryPopup.clearSelection();
            expiryDateView.setText(R.string.warrant_expiry_date);
        }
        updateMultiFilterColor(false);
        offset = 0;
        recyclerView.scrollToPosition(0);
    }

    public void setPendingSelection(SelectEvent pendingSelection) {
        this.pendingSelection = pendingSelection;
    }


}
