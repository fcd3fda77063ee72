/*
 * Shows a paged, sortable rank list of newly listed stocks for the market named in the activity
 * intent, with "hk" used when none is given. initBaseView wires the views, the adapter and a
 * scroll listener. Becoming visible, a sort change in the title row, a reload and scrolling all
 * lead to requestRank, which watches a MultipleRankStream for the current offset and page size.
 * Each emission passes checkStreamSuccess and matchesOffset on the main thread, then buildItems
 * replaces the shared items list and total, and renderItems gives them to the adapter at the
 * current offset. Watching ends when the fragment pauses or is hidden.
 */
package com.fentalor.stock.module.quote.market;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.module.quote.market.adapter.NewStockRankAdapter;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.hvscroll.HVSRecyclerView;
import com.fentalor.stock.views.hvscroll.RankItemListener;
import com.fentalor.stock.views.hvscroll.ScrollItemHelper;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.secu.SecuID;
import com.yx.quote.domainmodel.stream.MultipleRankStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import com.trello.rxlifecycle4.android.FragmentEvent;

public class ListedFragment extends BaseFragment implements LandTitleContainer.OnStateChangeListener, Refreshable {
    /**
     * Row count reported by the last accepted response; buildItems caps it at 20 when
     * permissionLevel is 1, and the scroll listener and adapter paging read it.
     */
    private int total;
    /**
     * Quote permission for the market; it picks the page size, the poll frequency and whether
     * scrolling requests new windows.
     */
    private int permissionLevel;
    private String market;
    private final int pageSize = 30;
    private final int limitedPageSize = 20;
    private HVSRecyclerView recyclerView;
    private NewStockRankAdapter adapter;
    private StateLayout stateLayout;
    private Disposable watchDisposable;
    private LandTitleContainer titleContainer;
    private TextView winningRateView;
    private TextView greyRocView;
    /**
     * Rank type sent with each request; the default 22 matches title column 0 in onStateChanged.
     */
    private int rankType = 22;
    /**
     * True when the title status is 2; requestRank then sends sort flag 0 instead of 1.
     */
    private boolean reverseOrder = false;
    private SmartRefreshLayout refreshLayout;
    /**
     * Start index of the requested window; the scroll listener writes it, and requestRank and
     * matchesOffset read it to build requests and reject stale ones.
     */
    private volatile int offset = 0;
    /**
     * buildItems replaces this list rather than filling it, so the adapter gets each new list
     * through setPageData, not through the setDataList call in initBaseView.
     */
    private ArrayList items = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_listed;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        winningRateView = view.findViewById(R.id.winning_rate_tv);
        greyRocView = view.findViewById(R.id.grey_roc_tv);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new SimpleListDividerDecorator(ResourceUtils.getDrawable(mActivity, R.drawable.line_divider), true));
        refreshLayout = view.findViewById(R.id.m_refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);

        stateLayout = view.findViewById(R.id.state_view);
        // Retrying from the error or timeout view shows loading and asks for the same window
        // again.
        stateLayout.setOnReloadListener(() -> reloadData());

        titleContainer = view.findViewById(R.id.title_container);
        titleContainer.setDoubleStatus(true);
        titleContainer.registerListener();
        // Title column 0, state 1 is shown as the initial sort, matching rankType 22 and
        // reverseOrder false.
        titleContainer.reSetChildState(0, 1);
        titleContainer.setChangeListener(this);

        market = mActivity.getIntent().getStringExtra("market");
        if (TextUtils.isEmpty(market)) {
            market = "hk";
        }

        permissionLevel = SingleManager.getUserInfo().getQuotePermission(market);
        // Levels of 1 or below are all stored as 0, which selects the 30-row paging in the switch
        // below.
        if (permissionLevel <= 1) {
            permissionLevel = 0;
        }
        adapter = new NewStockRankAdapter(mActivity, permissionLevel, market);
        adapter.setItemListener(new RankItemListener() {
            @Override
            public boolean onItemClick(int pos) {
                // Collects the stock ids of all loaded rows so the detail page can page through
                // them, and shifts index down once for each id-less row before the tapped one. For
                // example, if dataIndex is 3 and only row 1 has no stock, ids holds rows 0, 2, 3…
                // and index becomes 2, which still points at row 3.
                ArrayList<String> ids = new ArrayList<>();
                int dataIndex = adapter.getDataIndex(pos);
                int index = dataIndex;
                int i = 0;
                for (RankItem rankItem : ((ArrayList<RankItem>) ListedFragment.this.items)) {
                    SecuID secuId = rankItem.quoteInfo.getStock();
                    if (secuId != null) {
                        ids.add(secuId.getId());
                    } else if (i < dataIndex) {
                        index--;
                    }
                    i++;
                }
                // With no ids at all, only the tapped row's stock is opened.
                if (ids.isEmpty()) {
                    RankItem rankItem = adapter.getRankItem(pos);
                    if (rankItem != null) {
                        StockDetailActivity.startActivity(mActivity, rankItem.quoteInfo.getStock());
                    }
                } else {
                    StockDetailActivity.startActivity(mActivity, ids, index);
                }
                return true;
            }

            @Override
            public boolean onItemLongClick(int pos) {
                return ScrollItemHelper.handleLongClick(this, pos);
            }
        });
        adapter.setDataList(items);
        recyclerView.setAdapter(adapter);

        // Levels 0, 2 and 3 slide a 30-row window, level 1 uses a fixed 20-row window with
        // load-more marked finished, and any other level gets no scroll listener.
        switch (permissionLevel) {
            case 0:
            case 2:
            case 3:
                addScrollListener(pageSize);
                break;
            case 1:
                addScrollListener(limitedPageSize);
                refreshLayout.setNoMoreData(true);
                break;
        }

        updateViewVisibility();
    }

    private void updateViewVisibility() {

        // The grey-market and winning-rate columns appear only for "hk"; the second view copies
        // the first view's visibility so the two always match.
        greyRocView.setVisibility(TextUtils.equals(market, "hk") ? View.VISIBLE : View.GONE);
        winningRateView.setVisibility(greyRocView.getVisibility());
    }

    @Override
    public void refreshData() {
    }

    /**
     * Slides the requested window of step rows by 5 whenever the visible rows come within 5 of its
     * edge. For example, with step 30 and offset 0, scrolling down until row 26 is last visible
     * gives 30 - 26 = 4, so offset becomes 5 and rows 5 to 34 are requested. Offset starts at 0
     * and only moves in steps of 5, so the first > 0 check keeps it from going below 0.
     */
    public class OnQuoteListScrollListener extends RecyclerView.OnScrollListener {
        private int step;

        public OnQuoteListScrollListener(int step) {
            this.step = step;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = offset;
            int last = offset + step;
            int dispFirst = layoutManager.findFirstVisibleItemPosition();
            int dispLast = layoutManager.findLastVisibleItemPosition();
            // Once the last row is on screen, load-more is marked finished.
            if (dispLast >= total - 1 && total > 0) {
                refreshLayout.setNoMoreData(true);
            }
            // When every row fits in one window there is nothing to slide.
            if (total <= step) {
                return;
            }
            if (first > 0 && dispFirst - first <= 5 && dy < 0) {
                first -= 5;
            } else if (last - dispLast <= 5 && dy > 0) {
                first += 5;
            }
            if (offset != first) {
                offset = first;
                YXLog.e(TAG, "first = " + offset + " 、dispFirst = " + dispFirst + " 、dispLast = " + dispLast);
                if (permissionLevel != 1) {
                    requestRank();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The argument is the same list that buildItems stored in this.items, so both name the rows
     * that are rendered.
     */
    private void renderItems(ArrayList items) {
        adapter.setPageData(offset, total, this.items);
        if (!this.items.isEmpty()) {
            stateLayout.showSuccessView();
        } else {
            stateLayout.showEmptyView();
        }
        if (mActivity instanceof RankPageHost) {
            RankPageHost hostActivity = (RankPageHost) mActivity;
            hostActivity.hideLoading();

        }
    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        // Hiding the fragment disposes the watch so no polling runs while it is off screen.
        if (isVisibleToUser) {
            requestRank();
        } else {
            if (watchDisposable != null && !watchDisposable.isDisposed()) {
                watchDisposable.dispose();
            }
        }
    }

    private void reloadData() {
        stateLayout.showLoadingView();
        requestRank();
    }

    private ArrayList buildItems(MultipleRankStream multipleRankStream) {
        total = multipleRankStream.getSingleRank().getTotal();
        if (permissionLevel == 1 && total > 20) {
            total = 20;
        }
        items = new ArrayList();
        for (QuoteInfo quoteInfo : multipleRankStream.getSingleRankInfo()) {
            items.add(new RankItem(multipleRankStream.getSingleRank().getCode(), quoteInfo));
        }
        return items;
    }

    private void requestRank() {
        long delay = 0;
        // When a previous watch is still live, it is disposed and the new subscription waits 200
        // ms before starting.
        if ((watchDisposable != null && !watchDisposable.isDisposed())) {
            watchDisposable.dispose();
            delay = 200;
        }

        MultipleRankStream stream = QuoteManager.buildMultipleRankStream(
                market, "NEW_ALL", rankType,
                reverseOrder ? 0 : 1, offset, permissionLevel == 1 ? limitedPageSize : pageSize, 0, permissionLevel);

        // Level 1 passes frequency 0, and other levels use the global rank poll frequency. The
        // filters come after observeOn, so they run on the main thread and may update views.
        // bindUntilEvent ends the watch on pause, and onVisibleChange starts it again.
        watchDisposable = QuoteModelHelper.getQuoteManager()
                .beginWatchStream(stream, permissionLevel == 1 ? 0 : GlobalSettingManager.get().getRankPallFreq())
                .delaySubscription(delay, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.PAUSE))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(it -> checkStreamSuccess(it))
                .filter(it -> matchesOffset(it))
                .map(it -> buildItems(it)).subscribe(
                        it -> renderItems(it),
                        e -> handleError(e)
                );
    }

    private void handleError(Throwable e) {
        // Rows already shown stay visible. With no rows, a connected device gets the error view
        // and a disconnected one gets the timeout view, and the toast is shown in every case.
        if (!items.isEmpty()) {
            stateLayout.showSuccessView();
        } else if (NetUtil.isNetWorkConnected(mActivity)) {
            stateLayout.showErrorView();
        } else {
            stateLayout.showTimeoutView();
        }

        Tip.showToastById2(R.string.network_error);
        YXLog.e(TAG, e.getLocalizedMessage());
        if (mActivity instanceof RankPageHost) {
            ((RankPageHost) mActivity).hideLoading();
        }
    }

    private boolean checkStreamSuccess(MultipleRankStream multipleRankStream) {
        // A failed emission is dropped by returning false. With no rows the state view explains
        // the failure, and with rows a toast appears only when the network is down.
        if (!multipleRankStream.isSuccessed()) {
            YXLog.e(TAG, multipleRankStream.getError().toString());
            if (mActivity instanceof RankPageHost) {
                ((RankPageHost) mActivity).hideLoading();
            }

            if (items.isEmpty()) {
                if (!NetUtil.isNetWorkConnected(mActivity)) {
                    //加载超时
                    stateLayout.showTimeoutView();
                } else {
                    //加载失败
                    stateLayout.showErrorView();
                }
            } else {
                if (!NetUtil.isNetWorkConnected(mActivity)) {
                    Tip.showToastById2(R.string.network_error);
                }
            }
            return false;
        }
        if (mActivity instanceof RankPageHost) {
            ((RankPageHost) mActivity).onRankLoaded();
        }
        return true;
    }

    /**
     * 为空、或不来自当前 offset 则丢掉
     */
    private boolean matchesOffset(MultipleRankStream multipleRankStream) {
        if (multipleRankStream.getSingleRankInfo() == null
                || multipleRankStream.getSingleRank().getFrom() != offset) {
            // A stale response, sent for a window that scrolling has since moved away from, is
            // dropped; the empty view is shown only if nothing has loaded yet.
            if (items.isEmpty()) {
                stateLayout.showEmptyView();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onStateChanged(int previousState, int titleStatus) {
        // Maps the tapped title column to its rank type; an unknown column keeps the previous
        // type, and the new sort is then requested at once.
        switch (previousState) {
            case 0:
                rankType = 22;
                break;
            case 1:
                rankType = 23;
                break;
            case 2:
                rankType = 2;
                break;
            case 3:
                rankType = 27;
                break;
            case 4:
                rankType = 24;
                break;
            case 5:
                rankType = 25;
                break;
            case 6:
                rankType = 26;
                break;
            case 7:
                rankType = 29;
                break;
            case 8:
                rankType = 28;
                break;
            default:
                break;
        }

        reverseOrder = 2 == titleStatus;
        requestRank();
    }

    private void addScrollListener(int step) {
        // Each call adds another listener; initBaseView calls it at most once.
        recyclerView.addOnScrollListener(new OnQuoteListScrollListener(step));
    }
}
