/*
 * Shows one recommendation tab's news feed and keeps it current. The first time the tab becomes
 * visible, loadCache reads the tab id and fills the list from stored JSON, then requestRefresh
 * asks InformationLoader for the first page. Pull-to-refresh and load-more both go through
 * loadNews. Its answer updates newsList, and updateList then rebuilds feedItems as banner, IPO
 * guide row and news, and picks the state view. The paging cursor lastNewsId/lastPublishTime is
 * cleared for a refresh and taken from the last row for a load-more. Separately, a scroll listener
 * starts a merged realtime quote watch for the visible rows and writes each change back into those
 * rows.
 */
package com.fentalor.stock.module.information.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.google.gson.reflect.TypeToken;
import com.fentalor.stock.R;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.views.RecyclerViewLinearLayoutManager;
import com.fentalor.stock.module.quote.api.bean.BannerData;
import com.fentalor.stock.module.quote.api.bean.BannerListBean;
import com.fentalor.stock.module.quote.market.NewStockCenterActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.ImageLoader;
import com.fentalor.stock.utils.NewsReporter;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.views.banner.CustomBanner;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import aiview.AiViewHelper;

import filter.StockFilter;

import newsread.NewsReadStore;

import com.jakewharton.rxbinding4.view.RxView;

import observer.ApiObserver;

import tab.ScrollableTab;

import com.trello.rxlifecycle4.android.FragmentEvent;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * Feed fragment for one recommendation tab. It shows an optional banner, an IPO guide row on tab
 * 1004, and a paged list of news rows. While scrolling it watches live quotes for the stocks tied
 * to the rows in view.
 */
public class RecommendNewsFlash extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, ScrollableTab {
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SlimAdapter adapter;

    /**
     * Pages handed to the CustomBanner in setupBanner. updateBanner refills this same list before
     * notifying the banner.
     */
    private final List bannerList = new ArrayList();
    /**
     * Rows shown by the adapter, in the order banner, IPO guide item, news. updateList clears and
     * refills it in place, and loadCache edits it directly.
     */
    private List feedItems = new ArrayList();
    /**
     * News rows alone. updateList copies them into feedItems, the news binder styles the row
     * matching its last element, and onLoadMore reads the paging cursor from that element.
     */
    private final List<NewsBean> newsList = new ArrayList<>();

    /**
     * Empty marker type: an instance in feedItems makes the adapter use the IPO guide layout
     * registered for this class.
     */
    class IpoGuideItem {}

    /**
     * Set in onSubscribe of the news request and cleared when it answers or fails, so a non-null
     * value means a request may still be in flight.
     */
    private Disposable loadDisposable;
    private BannerListBean bannerBean;
    /**
     * Current merged quote watch. A new watch disposes it first, so only one range is watched at a
     * time.
     */
    private Disposable watchDisposable;
    /**
     * Read from the arguments in loadCache, so a news request needs loadCache to have run before
     * it.
     */
    private int tabId;
    /**
     * First and last row of the last watched range. Starting at 0 and -1 makes the first idle
     * scroll always count as a new range, since any first row is greater than -1.
     */
    private int lastPosition = 0;
    protected int lastVisiblePosition = -1;
    /**
     * Set when either cache string is non-empty, even if parsing it gives an empty list.
     */
    protected boolean hasCachedData = false;

    /**
     * Paging cursor sent with each request: null and 0 ask for the first page, and onLoadMore
     * copies both from the last news row.
     */
    private String lastNewsId = null;
    private long lastPublishTime = 0;

    /**
     * Guards the first load when the tab becomes visible. It is cleared when a pending request is
     * cancelled or the view is destroyed, so the next visibility loads again.
     */
    private boolean dataRequested = false;

    /**
     * Stores the tab id under the key that loadCache reads back.
     */
    public static RecommendNewsFlash newInstance(int tabId) {
        RecommendNewsFlash fragment = new RecommendNewsFlash();
        Bundle bundle = new Bundle();
        bundle.putInt("key_tab_id", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_main;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);

        stateLayout = view.findViewById(R.id.state_layout);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Load-more starts enabled. The show*State methods switch it on only for content and off
        // for error, empty and timeout.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        recyclerView = view.findViewById(R.id.mNewsRecyclerView);
        layoutManager = new RecyclerViewLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Child views are kept from taking focus.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        initAdapter();

        // Watch quotes for the rows visible once scrolling comes to rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Whenever the range moves, the whole visible range is watched, since each
                    // watch replaces the previous one. For example, going from rows 0..5 to rows
                    // 3..8 watches rows 3..8.
                    if (firstVisibleItem > lastVisiblePosition || lastVisibleItem < lastPosition) {
                        lastVisiblePosition = lastVisibleItem;
                        lastPosition = firstVisibleItem;
                        // The end passed is one past the last visible row, because
                        // watchVisibleStocks treats its second index as exclusive.
                        watchVisibleStocks(firstVisibleItem, lastVisibleItem + 1);
                    } else {
                        if (lastVisibleItem != lastVisiblePosition) {
                            watchVisibleStocks(firstVisibleItem, lastVisibleItem + 1);

                            lastVisiblePosition = lastVisibleItem;
                            lastPosition = firstVisibleItem;
                        }
                    }
                }
            }
        });

        // The state view's retry shows the loading view, then refetches the first page.
        stateLayout.setOnReloadListener(this::reload);
    }

    private void reload() {
        stateLayout.showLoadingView();
        refreshData();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (!isVisible) {
            // Hiding the tab cancels the pending request. If one was pending (loadDisposable is
            // cleared once an answer arrives; a pause may have ended the request already),
            // dataRequested is cleared, so becoming visible again reloads.
            if (loadDisposable != null) {
                loadDisposable.dispose();
                loadDisposable = null;
                dataRequested = false;
            }
        } else {
            // loadCache runs first because it sets tabId for the request. It also shows cached
            // rows while the network answer is pending.
            if (!dataRequested) {
                dataRequested = true;
                loadCache();
                refreshData();
            }
        }
    }

    @Override
    public void scrollToTop() {
        // Jumps to the top and refetches the first page without showing the pull-down header.
        if (recyclerView == null) return;
        recyclerView.scrollToPosition(0);
        requestRefresh(false, false);
    }

    @Override
    public void autoRefreshWithScroll() {
        // autoRefresh shows the header and reaches onRefresh through the listener set in
        // initBaseView, ending in the same refreshData call.
        if (recyclerView != null && refreshLayout != null) {
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    private void adjustBannerSize(CustomBanner banner) {
        // Full screen width with a height of two fifths of it, for example 1080 by 432 pixels.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(UIUtil.getWindowScreenWidth(mActivity), UIUtil.getWindowScreenWidth(mActivity) * 2 / 5);
        banner.setLayoutParams(lp);
    }

    /**
     * Watches quotes for adapter rows from firstVisibleIndex up to, but not including,
     * lastVisibleIndex. It collects their stocks, groups them by market, opens one stream per
     * market and replaces any earlier watch with the merged result.
     */
    private void watchVisibleStocks(int firstVisibleIndex, int lastVisibleIndex) {
        List stocks = new ArrayList();
        for (int index = firstVisibleIndex ; index < lastVisibleIndex; index++) {
            if (index < adapter.getItemCount()) {
                Object data = adapter.getItem(index);
                if (data instanceof NewsBean) {
                    NewsBean newsBean = (NewsBean) data;
                    // Rows with no relation stocks and OTC ETF rows are skipped. The stock watched
                    // is the row's getStock(), not an entry of the relation list.
                    if (newsBean != null && newsBean.getRelationStocks() != null && !newsBean.getRelationStocks().isEmpty() && !newsBean.isOtcEtfStock()) {
                        stocks.add(newsBean.getStock());
                    }
                }
            }
        }

        // Returning here, before the old watch is disposed, leaves the previous range watched when
        // the new one has no stocks.
        if (stocks.isEmpty()) return;

        List hk = new ArrayList<>();
        List us = new ArrayList<>();
        List hs = new ArrayList<>();
        // Stocks that are not US, HK or HS are dropped and never watched.
        for (Object stock : stocks) {
            Stock s = (Stock) stock;
            if (s != null) {
                if (s.isUSStock()) {
                    us.add(s);
                } else if (s.isHKStock()) {
                    hk.add(s);
                } else if (s.isHSStock()) {
                    hs.add(s);
                }
            }
        }

        List<Observable<RealtimeStream>> observerList = new ArrayList<>();
        // Every market stream is requested at level 1 with the user's quote permission for that
        // market.
        int level = 1;
        if (!hk.isEmpty()) {
            RealtimeStream request_hk = QuoteManager.buildRealtimeStream(hk, level, false, SingleManager.getUserInfo().getHKQuotePermission());
            observerList.add(QuoteModelHelper.getQuoteManager().beginWatchStream(request_hk));
        }

        if (!us.isEmpty()) {
            RealtimeStream request_us = QuoteManager.buildRealtimeStream(us, level, false, SingleManager.getUserInfo().getUSQuotePermission());
            observerList.add(QuoteModelHelper.getQuoteManager().beginWatchStream(request_us));
        }

        if (!hs.isEmpty()) {
            RealtimeStream request_hs = QuoteManager.buildRealtimeStream(hs, level, false, SingleManager.getUserInfo().getHSQuotePermission());
            observerList.add(QuoteModelHelper.getQuoteManager().beginWatchStream(request_hs));
        }

        // Also returns before disposing, so a range holding only unsupported markets keeps the old
        // watch.
        if (observerList.isEmpty()) return;

        if (watchDisposable != null && !watchDisposable.isDisposed()) {
            watchDisposable.dispose();
        }

        // With delayed errors, a failure in one market's stream is held back until the other
        // streams end, so the other markets keep updating.
        Observable<RealtimeStream> mergedObservable = Observable.mergeArrayDelayError(observerList.toArray(new Observable[0]));
               // The watch ends at the fragment's STOP event. Only successful data-source events
               // carrying at least one quote info get through.
               watchDisposable = mergedObservable.compose(this.<RealtimeStream>bindUntilEvent(FragmentEvent.STOP))
                .filter(DomainModelStream::isDataSource)
                .filter(DomainModelStream::isSuccessed)
                .filter(RecommendNewsFlash::hasQuoteInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((s) -> {
                    // After observeOn, both the row update and the redraw that follows it run on
                    // the main thread.
                    applyQuoteChanges(firstVisibleIndex, lastVisibleIndex, s);
                }).subscribe((s)->{
                    onStreamUpdate(s);
                }, this::onLoadError);
    }

    private static boolean hasQuoteInfos(RealtimeStream realtimeStream) {
        return realtimeStream.getInfos() != null && !realtimeStream.getInfos().isEmpty();
    }

    private void onStreamUpdate(RealtimeStream realtimeStream) {
        // Each update redraws the whole list, not just the changed rows.
        adapter.notifyDataSetChanged();
    }
    private void onLoadError(Throwable t) {
       // Errors are only logged. The watch has ended by then, and a new one starts at the next
       // idle scroll that moves the range.
       YXLog.e(TAG, t.getLocalizedMessage());
    }

    /**
     * For each quote info, scans rows start to end-1 as captured when the watch began. It matches
     * only the first relation stock by id and stores the rate of change times 100, truncated to
     * int, so a roc of 0.057 becomes 5.
     */
    private void applyQuoteChanges(int start, int end, RealtimeStream response) {
       List<QuoteInfo> infoList = response.getInfos();
        if (infoList == null || infoList.isEmpty()) return;
        for (QuoteInfo quoteInfo : response.getInfos()) {
            for (int index = start; index < end; index++) {
                if (index < adapter.getItemCount()) {
                    Object data = adapter.getItem(index);
                    if (data instanceof NewsBean) {
                        NewsBean newsBean = (NewsBean) data;
                        if (newsBean != null && newsBean.getRelationStocks() != null && !newsBean.getRelationStocks().isEmpty()) {
                            NewsBean.RelationStock relationStock = newsBean.getRelationStocks().get(0);
                            if (TextUtils.equals(quoteInfo.getStock().getId(), relationStock.getStockId())) {
                                relationStock.setChg((int)(quoteInfo.getQuote_data().getRoc() * 100));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers one binder per data class, so the class of each feedItems entry picks the banner,
     * IPO guide or news layout.
     */
    private void initAdapter() {
        adapter = SlimAdapter.create()
                .register(R.layout.item_information_banner, BannerListBean.class, (data, injector) -> {
                    bindBanner(data, injector);
                })
                .register(R.layout.item_ipo_guide_view, IpoGuideItem.class, (data, injector) -> {
                    bindIpoGuide(data, injector);
                })
                .register(R.layout.item_news, NewsBean.class, new SlimInjector<NewsBean>() {
                    private void onRefreshClick(View v) {
                        // Uses the fragment's SmartRefreshLayout field, not the row view of the
                        // same name declared in onInject.
                        recyclerView.scrollToPosition(0);
                        refreshLayout.autoRefresh();
                    }

                    private void onItemClick(NewsBean newsBean, TextView tvTitle, View v) {
                        // Marks the row read and dims the title at once, so no rebind is needed
                        // before the detail screen opens with type 1.
                        NewsReadStore.getInstance().markRead(newsBean);
                        tvTitle.setTextColor(ResourceUtils.getColor(mActivity,  R.color.dark_third_text_color));
                        int type = 1;
                        InfoDetailActivity.start(mActivity,"",type,  newsBean.getNewsId(), newsBean.getAlgorithm());
                    }

                    @Override
                    public void onInject(NewsBean newsBean, IViewInjector injector) {
                        View lineView = injector.findViewById(R.id.news_line_view);
                        // This local is the row's refresh strip and shadows the fragment's
                        // SmartRefreshLayout field inside onInject.
                        View refreshLayout = injector.findViewById(R.id.ll_news_refresh);
                        RecyclerView.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)injector.itemView().getLayoutParams();
                        // Compared by identity with the last element of newsList. The last row
                        // gets a 30dp bottom margin and no divider. The else branch resets both,
                        // because rows are recycled.
                        if (newsBean == newsList.get(newsList.size() - 1)) {
                            layoutParams.setMargins(0, 0, 0, UIUtil.dip2px(30));
                            lineView.setVisibility(View.GONE);
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                            lineView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.setOnClickListener((v)-> onRefreshClick(v));
                        // The history-line row, flagged in onNext at a load-more boundary, shows
                        // the refresh strip and hides the divider, overriding the choice made just
                        // above.
                        if (newsBean.isHistoryLine()) {
                            refreshLayout.setVisibility(View.VISIBLE);
                            lineView.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setVisibility(View.GONE);
                        }

                        TextView tvTitle = injector.findViewById(R.id.news_title_tv);
                        ImageView smallIv = injector.findViewById(R.id.news_small_iv);
                        View stockInfoLl = injector.findViewById(R.id.stock_info_ll);
                        TextView stockNameTv = injector.findViewById(R.id.stock_name_tv);
                        TextView tvStockChg = injector.findViewById(R.id.stock_chg_tv);
                        ImageView bigIv = injector.findViewById(R.id.news_big_iv);
                        View midLl = injector.findViewById(R.id.news_mid_ll);
                        ImageView midIvLeft = injector.findViewById(R.id.news_mid_1_iv);
                        ImageView midIvMiddle = injector.findViewById(R.id.news_mid_2_iv);
                        ImageView midIvRight = injector.findViewById(R.id.news_mid_3_iv);
                        TextView labelTv = injector.findViewById(R.id.news_label_tv);
                        TextView sourceTv = injector.findViewById(R.id.news_source_tv);
                        TextView timeTv = injector.findViewById(R.id.news_times_tv);
                        View closeIv = injector.findViewById(R.id.news_close_view);
                        // INVISIBLE, not GONE, so the close view still takes up its space in the
                        // layout.
                        closeIv.setVisibility(View.INVISIBLE);
                        // Taps on the stock area count at most once per 500 ms. OTC ETF rows open
                        // the fund web page for their ETF id, and all other rows open stock
                        // detail.
                        RxView.clicks(stockInfoLl).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(new NextObserver<Unit>() {
                            @Override
                            public void onNext(Unit clickEvent) {
                                super.onNext(clickEvent);
                                if (newsBean.isOtcEtfStock()) {
                                    CommonWebViewActivity.start(mActivity, "", HttpDomainPath.buildWebUrl("/hqzx/market/fund.html" + "#/detail/" + newsBean.getETFSinId()));
                                } else {
                                    StockDetailActivity.startActivity(mActivity, newsBean.getStock());
                                }
                            }
                        });
                        // The stored read state picks the title color, and both branches set it
                        // because the view may be reused from another row.
                        boolean news_has_read = NewsReadStore.getInstance().getReadState(newsBean).isRead();

                        if (news_has_read) {
                            tvTitle.setTextColor(ResourceUtils.getColor(mActivity,  R.color.dark_third_text_color));
                        } else {
                            tvTitle.setTextColor(ResourceUtils.getColor(mActivity,  R.color.dark_default_text_color));
                        }

                        injector.itemView().setOnClickListener((v)-> onItemClick(newsBean, tvTitle, v));

                        if (newsBean.getImgList() != null && !newsBean.getImgList().isEmpty()) {
                            // With three or more images, the three-image strip shows the first
                            // three, and the title gets two lines.
                            if (newsBean.getImgList().size() >= 3) {
                                tvTitle.setMaxLines(2);
                                smallIv.setVisibility(View.GONE);
                                midLl.setVisibility(View.VISIBLE);
                                midIvMiddle.setVisibility(View.GONE);
                                midIvRight.setVisibility(View.GONE);
                                ImageLoader.loadRounded(mActivity, newsBean.getImgList().get(0), 5, midIvLeft);
                                midIvMiddle.setVisibility(View.VISIBLE);
                                ImageLoader.loadRounded(mActivity, newsBean.getImgList().get(1), 5, midIvMiddle);
                                midIvRight.setVisibility(View.VISIBLE);
                                ImageLoader.loadRounded(mActivity, newsBean.getImgList().get(2), 5, midIvRight);

                            } else {
                                smallIv.setVisibility(View.VISIBLE);
                                ImageLoader.loadRounded(mActivity, newsBean.getImgList().get(0), 5, smallIv);
                                midLl.setVisibility(View.GONE);
                                if (TextUtils.isEmpty(newsBean.getStockName())) {
                                    tvTitle.setMaxLines(3);
                                } else {
                                    tvTitle.setMaxLines(2);
                                }
                            }

                        } else {
                            // Without images, the thumbnail and strip are hidden and the title
                            // keeps two lines.
                            smallIv.setVisibility(View.GONE);
                            midLl.setVisibility(View.GONE);
                            tvTitle.setMaxLines(2);
                        }

                        // The big image view is hidden for every row.
                        bigIv.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(newsBean.getStockName())) {
                            stockInfoLl.setVisibility(View.VISIBLE);
                        } else {
                            stockInfoLl.setVisibility(View.GONE);
                        }
                        // Stock name and change text are both colored from the row's change value.
                        stockNameTv.setTextColor(YXUtils.getPriceColorForChange(newsBean.getStockChgValue()));
                        tvStockChg.setTextColor(YXUtils.getPriceColorForChange(newsBean.getStockChgValue()));
                        // News type 3 shows the place_top label and takes priority over the row's
                        // own tag.
                        if (newsBean.getNewsType() == 3) {
                            labelTv.setText(getResources().getString(R.string.place_top));
                            labelTv.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(newsBean.getTag())) {
                                labelTv.setVisibility(View.VISIBLE);
                                labelTv.setText(newsBean.getTag());
                            } else {
                                labelTv.setVisibility(View.GONE);
                            }
                        }

                        if (TextUtils.isEmpty(newsBean.getSource())) {
                            sourceTv.setVisibility(View.GONE);
                        } else {
                            sourceTv.setVisibility(View.VISIBLE);
                        }

                        tvTitle.setText(newsBean.getTitle());
                        stockNameTv.setText(newsBean.getStockName());
                        tvStockChg.setText(newsBean.getStockChg());
                        sourceTv.setText(newsBean.getSource());
                        timeTv.setText(DateUtil.getNewsPublishTime(newsBean.getPublishTime()));

                        ImageView aiView = injector.findViewById(R.id.aiView);
                        // The AI view is bound with this fragment and the row's news id.
                        AiViewHelper.bind(aiView, RecommendNewsFlash.this, newsBean.getNewsId());

                    }
                }).attachTo(recyclerView);

        // The adapter gets the feedItems list. Later loads rebuild that list and call
        // notifyDataSetChanged rather than passing a new one.
        adapter.updateData(feedItems);
    }

    private void bindBanner(BannerListBean bannerBean, IViewInjector injector) {
        bindBannerItems(injector, bannerBean.getBannerDataList());
    }

    private void bindIpoGuide(IpoGuideItem item, IViewInjector injector) {
        // Tapping the IPO guide row opens the new stock center.
        injector.itemView().setOnClickListener((v)-> onIpoGuideClick(v));
    }

    private void onIpoGuideClick(View v) {
        NewStockCenterActivity.start(mActivity);
    }

    /**
     * Order matters: setupBanner starts turning at 10 s, and updateBanner runs last, so its choice
     * wins. Several pages turn every 5 s, and a single page does not turn.
     */
    private void bindBannerItems(IViewInjector injector, List items) {
        CustomBanner customBanner = injector.findViewById(R.id.banner);
        customBanner.startTurning(5000L);
        adjustBannerSize(customBanner);
        setupBanner(customBanner);
        updateBanner(customBanner, items);
    }

    public void refreshData() {
        requestRefresh(false, false);
    }

    private void setupBanner(CustomBanner banner) {
        banner.setPages(new CustomBanner.BannerPageAdapter<BannerData>() {
            @Override
            public View createView(Context context, int position) {
                return LayoutInflater.from(context).inflate(R.layout.item_info_news_banner, null);
            }

            @Override
            public void bindView(Context context, View view, int position, BannerData data) {
                bindItem(context, view, position, data);
            }

            public void bindItem(Context context, View view, int position, BannerData data) {
                ImageView picture = view.findViewById(R.id.banner_image_iv);
                TextView tagView = view.findViewById(R.id.banner_tag_tv);
                TextView nameView = view.findViewById(R.id.banner_name_tv);
                // A null page keeps its inflated view unchanged.
                if (data != null) {
                    if (TextUtils.isEmpty(data.getTag())) {
                        tagView.setVisibility(View.GONE);
                    } else {
                        tagView.setVisibility(View.VISIBLE);
                        // The tag is shortened by StockFilter.limitLength with a limit of 12.
                        tagView.setText(StockFilter.limitLength(data.getTag(),12));
                    }
                    nameView.setText(data.getBannerTitle());
                    // The picture loads with 4dp rounded corners and shows the placeholder until
                    // it is ready.
                    ImageLoader.loadRounded(mActivity,data.getPictureUrl(), UIUtil.dip2px(4), R.drawable.banner_placeholder_4_1, picture);
                }
            }
        }, bannerList);

        banner.setOnPageStateChangeListener(new CustomBanner.BannerPageStateListener<BannerData>() {

            @Override
            public void onPageSelected(int i, BannerData item) {

            }

            @Override
            public void onPageClick(int i, BannerData item) {
                openBanner(i, item);
            }

            public void openBanner(int pos, BannerData bannerData) {
                // Opening the banner depends on its jump type, step URL and news id.
                YXUtils.openBanner(mActivity, bannerData.getNewsJumpType(), bannerData.getStepUrl(), bannerData.getNewsId());
            }
        });

        banner.startTurning(10000);
        banner.notifyDataSetChanged();
    }

    /**
     * Refills bannerList and notifies the banner. A single page turns off auto-turn, swiping and
     * the indicator. A null or empty list hides the banner and leaves the old pages in bannerList.
     */
    private void updateBanner(CustomBanner banner, List items) {
        if (items != null && !items.isEmpty()) {
            banner.setVisibility(View.VISIBLE);
            bannerList.clear();
            bannerList.addAll(items);
            if (items.size() == 1) {
                banner.stopTurning();
                banner.setScroll(false);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
            } else {
                banner.startTurning(5000L);
                banner.setScroll(true);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.ORDINARY);
            }
            banner.notifyDataSetChanged();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the feed from stored JSON before any network answer. It also reads tabId, which every
     * news request uses.
     */
    private void loadCache() {
        if (getArguments() != null) {
            tabId = getArguments().getInt("key_tab_id");
        }

        // The banner cache takes no tab id, so all tabs read the same banner data.
        String bannerCache = NewsCache.getBanner();
        if (!TextUtils.isEmpty(bannerCache)) {
            hasCachedData = true;
            List<BannerData> bannerList = SingleManager.getGson().fromJson(bannerCache, new TypeToken<List<BannerData>>(){}.getType());
            if(bannerList != null && !bannerList.isEmpty()) {
                // In this class bannerBean is only assigned here. It is inserted once at index 0,
                // and later cache loads only replace its pages.
                if (bannerBean == null) {
                    bannerBean = new BannerListBean();
                    feedItems.add(0, bannerBean);
                }
                bannerBean.setBannerDataList(bannerList);
            }
        }

        String newsCache = NewsCache.getRecommendFlash(tabId);
        if (!TextUtils.isEmpty(newsCache)) {
            hasCachedData = true;
            List<NewsBean> newsBeanList = SingleManager.getGson().fromJson(newsCache, new TypeToken<List<NewsBean>>(){}.getType());
            if (newsBeanList != null && newsBeanList.size() > 0) {
                // The previous news rows are removed from feedItems before newsList is replaced,
                // so repeated cache loads neither duplicate rows nor drop the banner.
                feedItems.removeAll(newsList);
                newsList.clear();
                newsList.addAll(newsBeanList);
                feedItems.addAll(newsList);
            }
        }
        // Shows content whenever either cache string was non-empty, even if it parsed to nothing.
        if (hasCachedData) {
            adapter.notifyDataSetChanged();
            stateLayout.showSuccessView();
        }
    }

    /**
     * Clears the cursor so the request asks for the first page, and re-enables the no-more-data
     * footer.
     */
    private void requestRefresh(boolean clearHistoryLine, boolean isLoadMore) {
        lastNewsId = null;
        lastPublishTime = 0;
        loadNews(clearHistoryLine, isLoadMore);
        refreshLayout.setNoMoreData(false);
    }

    private void loadNews(boolean clearHistoryLine, boolean isLoadMore) {
        // Cancels any request still in flight, so an older answer cannot overwrite a newer one.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
            loadDisposable = null;
        }

        if (!isLoadMore) {
            refreshLayout.setNoMoreData(false);
        }

        // language is 1 only when OPTIONAL_ZHT is supported and OPTIONAL_CN is not. Otherwise it
        // is 0.
        int language = 0;
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT) && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
            language = 1;
        }
        InformationLoader informationLoader = new InformationLoader();
        informationLoader.getRecommendFlashNews(tabId, lastNewsId, lastPublishTime, language).compose(this.bindToLifecycle()).subscribe(new ApiObserver<BaseResponse>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Stops both indicators and rebuilds the list from its current data.
                // updateList(true) already shows the error view if the feed is empty.
                loadDisposable = null;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                updateList(true);

                // The adapter count reflects the list just rebuilt. An empty feed shows the error
                // view when online and the timeout view when offline.
                if (adapter.getItemCount() == 0) {
                    if (NetUtil.isNetWorkConnected(getContext())) {
                        showErrorState();
                    } else {
                        showTimeoutState();
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so that a later loadNews or a hidden tab can cancel this request.
                loadDisposable = d;
            }

            @Override
            public void onNext(BaseResponse response) {
                super.onNext(response);
                loadDisposable = null;
                // An unsuccessful response stops both indicators and rebuilds the list from its
                // current data.
                if (!response.isSuccess()) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore(false);
                    updateList(true);
                    return;
                }

                RecommendNewsFlashResponse recommendNewsFlashResponse = (RecommendNewsFlashResponse)response.getData();
                List<NewsBean> news = recommendNewsFlashResponse.getNewsBeanList();
                if (news != null && !news.isEmpty()) {
                    for (NewsBean bean : news) {
                        // Each received item is reported with its algorithm, but only when a
                        // NewsReporter is registered.
                        NewsReporter newsReporter = SingleManager.getSingle(NewsReporter.class);
                        if (newsReporter != null) {
                            newsReporter.report(bean.getNewsId(), bean.getAlgorithm());
                        }
                    }

                    // A refresh replaces the list and caches it for this tab, so only first pages
                    // are ever saved.
                    if (!isLoadMore) {
                        newsList.clear();
                        newsList.addAll(news);
                        NewsCache.saveRecommendFlash(news, tabId);
                    } else {
                        // Only one history marker exists at a time: all flags are cleared, the
                        // current last row is flagged, and then the new page is appended. With 20
                        // rows loaded, row 19 is flagged and the new rows start at 20.
                        clearHistoryLine();
                        if (!newsList.isEmpty()) {
                            newsList.get(newsList.size() - 1).setHistoryLine(true);
                        }
                        newsList.addAll(news);
                    }
                    updateList(false);

                } else {
                    // An empty first page empties the news list, leaving the empty state or just
                    // the banner and guide rows. An empty load-more page changes nothing.
                    if (!isLoadMore) {
                        newsList.clear();
                        updateList(false);
                    }
                }

                if (clearHistoryLine) {
                    for (int index = 0; index < feedItems.size(); index++) {
                        Object item = feedItems.get(index);
                    }
                }

                refreshLayout.finishRefresh();
                // No-more-data is set only when the list is null. An empty list leaves load-more
                // enabled.
                refreshLayout.finishLoadMore(0, true, news == null);
            }
        });
    }

    /**
     * Clears the history flag on every loaded row before a new boundary is set.
     */
    private void clearHistoryLine() {
        for (NewsBean data : newsList) {
            data.setHistoryLine(false);
        }
    }

    /**
     * Rebuilds feedItems from the banner, the IPO guide marker and newsList, then picks the state
     * view. isError chooses between the error and empty views when nothing is left.
     */
    private void updateList(boolean isError) {
        feedItems.clear();
        if (bannerBean != null) {
            feedItems.add(bannerBean);
        }

        // Tab 1004 always gets the guide row, so its feed is never empty and never shows the empty
        // or error view from here.
        if (tabId == 1004) {
            feedItems.add(new IpoGuideItem());
        }

        if (!newsList.isEmpty()) {
            feedItems.addAll(newsList);
        }

       if (feedItems.isEmpty()) {
           if (isError) {
               showErrorState();
           } else {
               showEmptyState();
           }
       } else {
           showContentState();
       }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Load-more is enabled only while content is shown.
     */
    protected void showContentState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }

    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next visibility change load the cache and refresh again for a newly created
        // view.
        dataRequested = false;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh always refetches the first page.
        refreshData();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // If newsList is empty, the cursor keeps its current values, which are null and 0 after a
        // refresh.
        if (!newsList.isEmpty()) {
            lastNewsId = newsList.get(newsList.size() - 1).getNewsId();
            lastPublishTime = newsList.get(newsList.size() - 1).getPublishTime();
        }
        loadNews(false,true);
    }
}
