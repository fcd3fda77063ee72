/*
 * Shows a paged list of market news flashes for the market chosen in a radio group, and keeps
 * price changes live for the stocks each item mentions. When the fragment first becomes visible,
 * loadInitialData shows the cached first page and then asks the loader for fresh data. Each
 * response fills newsList, which the adapter shares by reference, recomputes the day headers and
 * advances newsOffset for the next load-more. A market change, pull-to-refresh or refreshData goes
 * through reloadFromStart, which resets the paging state. Scroll listeners update the sticky date
 * text and resubscribe quotes for the visible rows, and each stream event is written into the
 * RelationStock objects and into any on-screen views found by tag.
 */
package com.fentalor.stock.module.information.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.databinding.FragmentWeekNewsBinding;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.module.information.adapter.SeventDaysNewsAdapter;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.DensityUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.Organization;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.common.Global;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import observer.ApiObserver;

import com.trello.rxlifecycle4.android.FragmentEvent;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * initBaseView must run before any request or scroll callback, because those use the adapter and
 * views it sets up.
 */
public class WeekNewsFragment extends BaseBindFragment<FragmentWeekNewsBinding> implements Refreshable {
    /**
     * Created in initBaseView over newsList, so adapter.getItemCount() follows that list's size
     * once the adapter has been notified.
     */
    private SeventDaysNewsAdapter adapter;
    /**
     * Together with lastVisiblePosition, the row range whose quotes were last subscribed; the
     * starting 0..-1 range is empty, so the first idle scroll always subscribes.
     */
    private int firstVisiblePosition = 0;
    private int lastVisiblePosition = -1;
    InformationLoader loader = new InformationLoader();
    /**
     * Zero means the next response is a first page that replaces the list; otherwise it is the
     * offset the server returned with the previous page.
     */
    private int newsOffset = 0;
    /**
     * Only one quote subscription is live at a time; subscribeStockQuotes disposes the old one
     * before storing a new one.
     */
    private Disposable newsSubscription;
    /**
     * Set from the radio selection as "hk", "us" or "a", and sent as the single market to fetch.
     */
    private String market = "hk";
    private String nextToken;
    /**
     * Makes loadInitialData run once per view; onDestroyView clears it so a recreated view loads
     * again.
     */
    private boolean dataLoaded = false;
    /**
     * Request time in epoch seconds, held fixed while paging so later pages match the first, and
     * renewed on every reload.
     */
    private long requestTime = System.currentTimeMillis() / 1000;
    /**
     * Mutated in place and never reassigned, because the adapter holds this same list.
     */
    private ArrayList<NewsFlash> newsList = new ArrayList<>();

    /**
     * Stream filter that drops events carrying no quote rows, so updateStockQuotes is not called
     * for nothing.
     */
    private static boolean hasQuoteInfos(RealtimeStream realtimeStream) {
        return realtimeStream.getInfos() != null && realtimeStream.getInfos().size() > 0;
    }

    /**
     * Flags the rows that start a new day, comparing each publish time with the one before it by
     * yyyyMMdd. For days A, A, B the flags come out true, false, true. The whole list is redone
     * after each append so the boundary between pages is also right.
     */
    private void markTitleBars(List<NewsFlash> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                list.get(i).setTitleBar(true);
            } else {
                list.get(i).setTitleBar(!TextUtils.equals(DateUtil.getStrTimeFormat(list.get(i - 1).getPublishTime(), "yyyyMMdd"), DateUtil.getStrTimeFormat(list.get(i).getPublishTime(), "yyyyMMdd")));
            }
        }
    }

    /**
     * Retry handler of the state layout: shows the loading view and restarts from offset zero, but
     * leaves nextToken and the market unchanged.
     */
    private void reloadNews() {
        mViewBinding.stateLayout.showLoadingView();
        newsOffset = 0;
        requestTime = System.currentTimeMillis() / 1000;
        requestNewsFlashList();
    }

    private void scrollToTopAndRefresh() {
        mViewBinding.newsRecyclerView.scrollToPosition(0);
        reloadFromStart();
    }

    /**
     * Ignores events for ids not in the group, non-positive ids (such as the -1 sent when a check
     * is cleared) and buttons that are not checked. radio_hs maps to "a". Any other valid id keeps
     * the old market but still reloads.
     */
    private void onMarketChecked(RadioGroup group, int checkedId) {
        if (mViewBinding.marketGroup.findViewById(checkedId) == null) return;
        if (checkedId <= 0) return;
        if (!((RadioButton) mViewBinding.marketGroup.findViewById(checkedId)).isChecked())
            return;
        if(checkedId==R.id.radio_hk){
            market="hk";
        }else  if(checkedId==R.id.radio_us){
            market="us";
        }else  if(checkedId==R.id.radio_hs){
            market="a";
        }
        scrollToTopAndRefresh();
    }

    /**
     * Requests one page of 30 news flashes for the current offset, request time and market. The
     * markets argument lists every enabled market: with HK, US and CN enabled it is "hk,us,sz,sh",
     * with only CN it is "sz,sh".
     */
    private void requestNewsFlashList() {
        // Comma-separated list of the markets enabled for this build
        StringBuilder markets = new StringBuilder();
        IFeatureStrategy strategyManager = SingleManager.getFeatureStrategy();
        if (strategyManager.isSupportFeature(Feature.NEWS_FAST_HK)) {
            markets.append("hk");
        }
        if (strategyManager.isSupportFeature(Feature.NEWS_FAST_US)) {
            if (markets.length() > 0) {
                markets.append(",");
            }
            markets.append("us");
        }
        if (strategyManager.isSupportFeature(Feature.NEWS_FAST_CN)) {
            if (markets.length() > 0) {
                markets.append(",");
            }
            markets.append("sz");
            markets.append(",");
            markets.append("sh");
        }
        // Sent as 1 only when OPTIONAL_ZHT is on and OPTIONAL_CN is off; the same pair of checks
        // picks the HS label in initBaseView.
        boolean isFetchZhtSecurity = strategyManager.isSupportFeature(Feature.OPTIONAL_ZHT)
                && !strategyManager.isSupportFeature(Feature.OPTIONAL_CN);
        // The result is bound to DESTROY_VIEW so these callbacks stop before the binding's views
        // go away.
        loader.getNewsFlashList(newsOffset, requestTime, 30, nextToken, market,
                markets.toString(), isFetchZhtSecurity ? 1 : 0)
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new ApiObserver<BaseResponse<NewsFlashListResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Both indicators are finished because the same request serves
                        // pull-to-refresh and load-more.
                        mViewBinding.refreshLayout.finishRefresh();
                        mViewBinding.refreshLayout.finishLoadMore();
                        // An error page replaces the list only when nothing is shown; items that
                        // are already listed stay visible.
                        if (adapter.getItemCount() == 0) {
                            if (NetUtil.isNetWorkConnected(mActivity)) {
                                mViewBinding.stateLayout.showErrorView();
                            } else {
                                mViewBinding.stateLayout.showTimeoutView();
                            }
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<NewsFlashListResponse> newsFlashListResponseBaseResponse) {
                        super.onNext(newsFlashListResponseBaseResponse);
                        if (newsFlashListResponseBaseResponse.isSuccess() && newsFlashListResponseBaseResponse.getData() != null) {
                            List<NewsFlash> resList = newsFlashListResponseBaseResponse.getData().getNewsFlashList();
                            if (resList != null && !resList.isEmpty()) {
                                // A first page replaces the list, is saved as the cache that
                                // loadCachedNews reads, and starts quote updates for its rows.
                                if (newsOffset == 0) {
                                    newsList.clear();
                                    newsList.addAll(resList);
                                    NewsCache.saveFlash(resList);
                                    subscribeStockQuotes(0, newsList.size());
                                } else {
                                    newsList.addAll(resList);
                                }
                                // Headers are recomputed across the whole list so the first row of
                                // an appended page is compared with the last row of the page
                                // before it.
                                markTitleBars(newsList);
                                // The server-given offset is what the next load-more sends.
                                newsOffset = newsFlashListResponseBaseResponse.getData().getOffset();
                                mViewBinding.stateLayout.showSuccessView();
                                adapter.notifyDataSetChanged();
                                trackHkNewsList(resList);
                            } else {
                                // An empty first page shows the empty view and also saves resList,
                                // which here is null or empty, as the cached flash list.
                                if (newsOffset == 0) {
                                    Tip.showToastById2(R.string.empty_default);
                                    mViewBinding.stateLayout.showEmptyView();
                                    NewsCache.saveFlash(resList);
                                } else {
                                    // An empty later page only means the end was reached, so the
                                    // rows already loaded stay shown.
                                    Tip.showToastById2(R.string.has_no_more);
                                    mViewBinding.stateLayout.showSuccessView();
                                }
                            }
                        } else {
                            // A failed or empty response shows the server message or the default
                            // text, and shows the error page only when the list is empty.
                            Tip.showToastText(YXUtils.getTextOrDefault(newsFlashListResponseBaseResponse.getMsg(), R.string.empty_default));
                            if (adapter.getItemCount() == 0) {
                                mViewBinding.stateLayout.showErrorView();
                            }
                        }
                        // Runs for all branches of a delivered response, so neither indicator
                        // stays spinning.
                        mViewBinding.refreshLayout.finishRefresh();
                        mViewBinding.refreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Kept in a field so initBaseView can attach the same listener to the market group.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener = (group, checkedId) -> onMarketChecked(group, checkedId);

    private void applyBackgroundColor() {
        mViewBinding.refreshLayout.setBackgroundColor(ResourceUtils.getColor(mActivity, R.color.grayBackground));
    }

    /**
     * Sends at most one tracking event per page: the scan stops at the first related stock that is
     * a Hong Kong stock.
     */
    private void trackHkNewsList(List<NewsFlash> list) {
        if (list == null || list.isEmpty()) return;
        boolean containsHK = false;
        for (NewsFlash news : list) {
            List<NewsBean.RelationStock> stocks = news.getRelationStocks();
            if (stocks == null || stocks.isEmpty()) continue;
            for (NewsBean.RelationStock stock : stocks) {
                if (stock.isHKStock()) {
                    containsHK = true;
                    break;
                }
            }
            if (containsHK) break;
        }
        if (containsHK) {
            QuoteAccessTracker.INSTANCE.track("HKnews-list-Express-HK");
        }
    }

    private void finishRefreshing() {
        mViewBinding.refreshLayout.finishRefresh();
    }

    /**
     * Shows the last saved first page at once, before the network answer arrives; an empty or
     * missing cache leaves the state layout unchanged.
     */
    private void loadCachedNews() {
        String flashJson = NewsCache.getFlash();
        if (!TextUtils.isEmpty(flashJson)) {
            List<NewsFlash> cachedFlashes = SingleManager.getGson().fromJson(flashJson,
                    new com.google.gson.reflect.TypeToken<List<NewsFlash>>() {
                    }.getType());
            newsList.clear();
            newsList.addAll(cachedFlashes);
            adapter.notifyDataSetChanged();
            mViewBinding.stateLayout.showSuccessView();
        }
    }

    /**
     * Shared restart for pull-to-refresh, market changes and refreshData. It clears the offset and
     * token and takes a new request time, so the next response replaces the list.
     */
    private void reloadFromStart() {
        mActivity.runOnUiThread(this::finishRefreshing);
        newsOffset = 0;
        nextToken = null;
        requestTime = System.currentTimeMillis() / 1000;
        requestNewsFlashList();
    }

    /**
     * Applies one quote event to rows startPos up to endPos (exclusive), capped by the adapter's
     * item count. Each quote matching a related stock by market and code changes the model, so
     * rows bound later show it. Views already on screen get new text at once.
     */
    private void updateStockQuotes(int startPos, int endPos, RealtimeStream stream) {
        List<QuoteInfo> quoteInfos = stream.getInfos();
        if (quoteInfos == null || quoteInfos.size() <= 0) {
            return;
        }

        for (QuoteInfo quoteInfo : stream.getInfos()) {
            for (int i = startPos; i < endPos && i < adapter.getItemCount(); i++) {
                List<NewsBean.RelationStock> stockList = newsList.get(i).getRelationStocks();
                if (stockList == null) continue;

                for (NewsBean.RelationStock stock : stockList) {
                    String code = stock.getCode();
                    if (TextUtils.isEmpty(code)) continue;

                    if (!TextUtils.equals(quoteInfo.getStock().getMarket(), stock.getMarket())
                            || !TextUtils.equals(quoteInfo.getStock().getCode(), code)) {
                        continue;
                    }

                    // The change is kept as a whole number in hundredths: a roc of 1.2345 becomes
                    // 123, and the display below turns it back into 1.23 with two decimals.
                    stock.setChg((int) (quoteInfo.getQuote_data().getRoc() * 100.0));
                    stock.setName(quoteInfo.getStock().getName());

                    // Rows tag each stock view with market, code and row position, so market "hk",
                    // code "1234" in row 5 gives "hk12345". Only views attached to the list can be
                    // found.
                    View stockView = mViewBinding.newsRecyclerView.findViewWithTag(
                            stock.getMarket() + stock.getCode() + i
                    );
                    if (stockView == null) continue;

                    TextView stockName = stockView.findViewById(R.id.stock_name_tv);
                    TextView stockChg = stockView.findViewById(R.id.stock_chg_tv);
                    TextView stockCode = stockView.findViewById(R.id.stock_code_tv);

                    stockName.setText(stock.getName());
                    stockChg.setText(Utils.reBuildNumWidthSign(2, stock.getChg() / 100.) + "%");
                    stockName.setTextColor(YXUtils.getPriceColorForChange(stock.getChg()));
                    stockChg.setTextColor(YXUtils.getPriceColorForChange(stock.getChg()));
                    stockCode.setText(String.format(
                            mActivity.getResources().getString(R.string.conmon_code_string),
                            stock.getCode()
                    ));
                    stockCode.setTextColor(YXUtils.getPriceColorForChange(stock.getChg()));
                }
            }
        }
    }

    private void logQuoteError(Throwable e) {
        YXLog.e(TAG, e.getLocalizedMessage());
    }

    /**
     * The cast requires the list's parent to be a FrameLayout; it sets 18dp margins on the left
     * and right.
     */
    private void applyListMargins() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViewBinding.newsRecyclerView.getLayoutParams();
        params.setMargins(DensityUtils.dp2px(18), 0, DensityUtils.dp2px(18), 0);
        mViewBinding.newsRecyclerView.setLayoutParams(params);
    }

    /**
     * Sets up the state layout texts, removes the market buttons whose features are disabled,
     * picks the default market, and wires refresh, the adapter and scroll listeners.
     */
    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);

        mViewBinding.stateLayout.setTimeoutText(R.string.fail_got_data);
        mViewBinding.stateLayout.setErrorText(R.string.fail_got_data);
        mViewBinding.stateLayout.setErrorSrc(R.drawable.ic_timeout_light);
        mViewBinding.stateLayout.setEmptySrc(R.drawable.ic_empty_news_light);
        mViewBinding.stateLayout.setEmptyText(R.string.refresh_news_no);
        mViewBinding.stateLayout.setOnReloadListener(() -> reloadNews());

        applyBackgroundColor();
        mViewBinding.marketGroup.setOnCheckedChangeListener(checkedListener);

        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_FAST_HK)) {
            View hkView = mViewBinding.marketGroup.findViewById(R.id.radio_hk);
            mViewBinding.marketGroup.removeView(hkView);
        }

        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_FAST_US)) {
            View usView = mViewBinding.marketGroup.findViewById(R.id.radio_us);
            mViewBinding.marketGroup.removeView(usView);
        }

        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.NEWS_FAST_CN)) {
            View hsView = mViewBinding.marketGroup.findViewById(R.id.radio_hs);
            mViewBinding.marketGroup.removeView(hsView);
        } else if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_ZHT)
                && !SingleManager.getFeatureStrategy().isSupportFeature(Feature.OPTIONAL_CN)) {
            // The HS label depends on which app type this build is: the two FUCHANG types use
            // hs_stock, all others cn_shares_all.
            int type = Organization.FUCHANG.getAppType() == Global.getAppType() ||
                    Organization.FUCHANG_HS.getAppType() == Global.getAppType() ? R.string.hs_stock : R.string.cn_shares_all;
            mViewBinding.hsMarketText.setText(ResourceUtils.getString(type));
        }

        // Picks the first button left after removals as the default; at least one button must
        // remain, or getChildAt returns null.
        View defaultRadio = mViewBinding.marketGroup.getChildAt(0);
        mViewBinding.marketGroup.check(defaultRadio.getId());
        mViewBinding.newsRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));

        mViewBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout view) {
                // Load-more keeps newsOffset and requestTime, so the request continues the same
                // paging session.
                nextToken = null;
                requestNewsFlashList();
            }

            @Override
            public void onRefresh(RefreshLayout view) {
                reloadFromStart();
            }
        });

        adapter = new SeventDaysNewsAdapter(mActivity, newsList);
        mViewBinding.newsRecyclerView.setAdapter(adapter);

        addScrollListeners();
        applyListMargins();
    }

    /**
     * Collects the related stocks of rows startPos up to endPos (exclusive) that have both market
     * and code, and groups them into US, HK and HS. Stocks in other markets get no stream. HK is
     * skipped when isPayPreTimes is true. Each group becomes a stream with its own permission
     * level.
     */
    protected void subscribeStockQuotes(int startPos, int endPos) {
        List<Stock> allStocks = new ArrayList<>();
        for (int i = startPos; i < endPos && i < adapter.getItemCount(); i++) {
            List<NewsBean.RelationStock> stockList = newsList.get(i).getRelationStocks();
            if (stockList == null || stockList.isEmpty()) continue;

            for (NewsBean.RelationStock stock : stockList) {
                String market = stock.getMarket();
                if (!TextUtils.isEmpty(market)) {
                    String code = stock.getCode();
                    if (!TextUtils.isEmpty(code)) {
                        allStocks.add(Stock.newStock(stock.getMarket(), stock.getCode()));
                    }
                }
            }
        }

        if (allStocks.isEmpty()) return;

        List<Stock> hkStocks = new ArrayList<>();
        List<Stock> usStocks = new ArrayList<>();
        List<Stock> hsStocks = new ArrayList<>();

        for (Stock stock : allStocks) {
            if (stock == null) continue;

            if (stock.isUSStock()) {
                usStocks.add(stock);
            } else if (stock.isHKStock()) {
                hkStocks.add(stock);
            } else if (stock.isHSStock()) {
                hsStocks.add(stock);
            }
        }

        List<Observable<RealtimeStream>> streams = new ArrayList<>();
        if (!hkStocks.isEmpty() && !SingleManager.getFeatureStrategy().isPayPreTimes()) {
            RealtimeStream hkStream = QuoteManager.buildRealtimeStream(hkStocks, 1, false,
                    SingleManager.getUserInfo().getHKQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(hkStream));
        }
        if (!usStocks.isEmpty()) {
            RealtimeStream usStream = QuoteManager.buildRealtimeStream(usStocks, 1, false,
                    SingleManager.getUserInfo().getUSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(usStream));
        }
        if (!hsStocks.isEmpty()) {
            RealtimeStream hsStream = QuoteManager.buildRealtimeStream(hsStocks, 1, false,
                    SingleManager.getUserInfo().getHSQuotePermission());
            streams.add(QuoteModelHelper.getQuoteManager().beginWatchStream(hsStream));
        }

        // With no streams the earlier subscription is left running.
        if (streams.size() <= 0) return;
        if (newsSubscription != null && !newsSubscription.isDisposed()) {
            newsSubscription.dispose();
        }

        // mergeArrayDelayError keeps events from the other streams flowing when one fails. The
        // subscription ends at STOP, and updates run on the main thread because they touch views.
        newsSubscription = Observable.mergeArrayDelayError((Observable<RealtimeStream>[]) streams.toArray(new Observable[0]))
                .compose(bindUntilEvent(FragmentEvent.STOP))
                .filter(RealtimeStream::isDataSource)
                .filter(RealtimeStream::isSuccessed)
                .filter(WeekNewsFragment::hasQuoteInfos)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        realtimeStream -> updateStockQuotes(startPos, endPos, realtimeStream),
                        throwable -> logQuoteError(throwable)
                );

    }

    /**
     * Clears the load flag so the next view loads its data again the first time it is shown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dataLoaded = false;
    }

    @Override
    protected void onSkinChanged(boolean isAdd) {
        super.onSkinChanged(isAdd);
        // Reapplies the background because it is read from the current skin's color resource.
        applyBackgroundColor();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        super.onVisibleChange(isVisible);
        if (isVisible && !dataLoaded) {
            dataLoaded = true;
            loadInitialData();
        }
    }

    /**
     * Refreshable entry point, handled the same way as a pull-to-refresh.
     */
    @Override
    public void refreshData() {
        reloadFromStart();
    }

    /**
     * Only requests fresh data when NEWS_FAST_HK is supported; otherwise only the cache is shown.
     */
    protected void loadInitialData() {
        loadCachedNews();

        if (SingleManager.getFeatureStrategy().isSupportFeaturesOr( Feature.NEWS_FAST_HK)) {
            requestNewsFlashList();
        }
    }

    /**
     * The first listener updates the sticky date on every scroll; the second resubscribes quotes
     * only when scrolling stops.
     */
    protected void addScrollListeners() {
        mViewBinding.newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                // A local that hides the field of the same name, so this listener never changes
                // the stored subscription range.
                int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                if (firstVisiblePosition < 0) {
                    return;
                }
                // The publish time is divided by 1000 before it is formatted for the sticky text.
                mViewBinding.stickTimeText.setText(DateUtil.getStickTimeStr(newsList.get(firstVisiblePosition).getPublishTime() / 1000));
            }
        });

        mViewBinding.newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                // The cast relies on the LinearLayoutManager set in initBaseView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Resubscribe the whole visible range when it no longer overlaps the previous one,
                // and also when it has moved, since each subscription replaces the previous one
                if (firstVisible > lastVisiblePosition || lastVisible < firstVisiblePosition) {
                    lastVisiblePosition = lastVisible;
                    firstVisiblePosition = firstVisible;
                    subscribeStockQuotes(firstVisible, lastVisible + 1);
                } else {
                    // For example, if the previous range was 0..5 and the new one is 2..7, the
                    // whole range 2..7 is subscribed. If the new one is 0..3 after 2..7, then 0..3
                    // is subscribed.
                    if (lastVisible == lastVisiblePosition) {
                        return;
                    }
                    subscribeStockQuotes(firstVisible, lastVisible + 1);
                    lastVisiblePosition = lastVisible;
                    firstVisiblePosition = firstVisible;
                }
            }
        });
    }
}
