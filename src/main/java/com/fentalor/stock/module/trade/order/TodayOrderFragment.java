/*
 * Shows today's orders for one market in a RecyclerView, split into active and inactive groups.
 * refreshData queries the trade loader with the upper-cased market; handleQueryResponse binds the
 * result through bindOrders and buildDisplayList, sets the state layout, then releases stale
 * subscriptions. Reloads are triggered by a RefreshEvent on the rx bus while visible, a 15-second
 * poll running only while visible, the reload button, and the cancel or modify callbacks attached
 * to each order header. The market comes from the arguments and is replaced by onMarketChanged,
 * which also empties the cached lists.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.utils.RecyclerViewUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.UIUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import market.OnMarketChangeListener;

import orderitem.DividerItem;
import orderitem.EmptyOrderItem;
import orderitem.OrderListItem;

import tradeevent.OrderCountEvent;
import tradeevent.RefreshEvent;

/**
 * 今日委托 Fragment。
 *
 */
public class TodayOrderFragment extends BaseFragment implements OnMarketChangeListener {

    private RecyclerView recyclerView;
    private OrderListAdapter orderAdapter;
    private StateLayout stateLayout;
    /**
     * Subscription of the newest query; dispose() spares this one and releases the other tracked
     * entries.
     */
    private Disposable queryDisposable;
    /**
     * Every query subscription started by refreshData, released by dispose or disposeAll.
     */
    private final ArrayList<Disposable> disposables = new ArrayList<>();

    /**
     * Captured in onSubscribe; it is not in disposables, so only onVisibleChange stops the poll.
     */
    private Disposable pollDisposable;
    /**
     * Lower-case market key; refreshData sends it upper-cased, e.g. "hk" is queried as "HK".
     */
    private String market = "hk";
    /**
     * Set once the views exist; onMarketChanged checks it before touching the adapter, which
     * initBaseView creates.
     */
    private boolean initialized = false;

    /**
     * Item lists from the last bind, kept so a sort change can rebuild the display without a new
     * query.
     */
    private List<OrderListItem> activeOrders = new ArrayList<>();
    private List<OrderListItem> inactiveOrders = new ArrayList<>();

    private int sortMode = 0; // 0=默认, 1=升序, -1=降序
    private ImageView sortIcon;

    /**
     * Stores the market under "key_market", which getBundleData reads back with "hk" as its
     * default.
     */
    public static TodayOrderFragment newInstance(String market) {
        TodayOrderFragment fragment = new TodayOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_market", market);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            market = bundle.getString("key_market", "hk");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_today_order;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);

        stateLayout = view.findViewById(R.id.layout_state);
        TextView emptyView = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        emptyView.setText(R.string.not_order);
        ResourceUtils.setTextDrawable(mActivity, emptyView, R.drawable.ic_empty_deposit, UIUtil.dip2px(60.0F), UIUtil.dip2px(60.0F));

        View layoutName = view.findViewById(R.id.layoutName);
        sortIcon = view.findViewById(R.id.ivNameSort);
        sortIcon.setVisibility(View.VISIBLE);
        layoutName.setOnClickListener(this::onSortClick);

        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerViewUtils.initRecyclerView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        orderAdapter = new OrderListAdapter();
        // The adapter reports positions to scroll to; scrollTo defers the actual scroll through
        // the RecyclerView's message queue.
        orderAdapter.setOnScrollToPositionListener(position -> scrollTo(layoutManager, position));
        recyclerView.setAdapter(orderAdapter);

        setupReloadListener();
        // Set before the first refreshData so a later onMarketChanged may clear the adapter.
        initialized = true;
        refreshData();

        // Bus refreshes reload only while the fragment is visible; a hidden page reloads when
        // onVisibleChange reports it visible.
        SingleManager.getRxBus()
            .toAutoLifecycleObservable(this, RefreshEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new NextObserver<RefreshEvent>() {
                public void handleRefresh(RefreshEvent next) {
                    super.onNext(next);
                    if (isVisible()) {
                        refreshData();
                    }
                }

                @Override
                public void onNext(RefreshEvent refreshEvent) {
                    handleRefresh(refreshEvent);
                }
            });
    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        // Becoming visible reloads at once and starts a poll whose first tick comes after 15
        // seconds; becoming hidden stops that poll.
        if (isVisibleToUser) {
            refreshData();
            startPolling();
        } else {
            if (pollDisposable != null) {
                pollDisposable.dispose();
            }
        }
    }

    @Override
    public void onMarketChanged(String newMarket) {
        // Both "sz" and "sh" collapse to "hs", so either is queried as "HS".
        if (TextUtils.equals(newMarket, "sz") || TextUtils.equals(newMarket, "sh")) {
            newMarket = "hs";
        }
        market = newMarket;
        if (initialized) {
            // Rows of the old market are cleared; no query starts here, so the next refreshData
            // loads the new market.
            orderAdapter.setData(null);
        }
        activeOrders = new ArrayList<>();
        inactiveOrders = new ArrayList<>();
        // Written back so a later getBundleData reads the new market rather than the one from
        // newInstance.
        if (getArguments() != null) {
            getArguments().putString("key_market", market);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeAll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the rows as the view goes; initBaseView builds a new adapter for the next view.
        orderAdapter.setData(null);
    }

    @Override
    public void refreshData() {
        // Once a 107005 response has set mIsMRerror, every later refresh returns here; this class
        // never clears the flag.
        if (mIsMRerror) return;
        // Each call starts a new query and replaces queryDisposable, so dispose() spares only the
        // newest one.
        queryDisposable = TradeLoader.get().queryTodayOrderRecord(market.toUpperCase())
            .subscribe(this::handleQueryResponse, this::handleError);
        disposables.add(queryDisposable);
    }

    private void handleQueryResponse(BaseResponse<List<TodayOrderListBean>> response) {
        if (response.isSuccess()) {
            bindOrders(response.getData());
            updateStateView(true, null);
        } else {
            // Code 107005 also stops every tracked query, in addition to showing the failure
            // state.
            if (response.getCode() == 107005) {
                mIsMRerror = true;
                disposeAll();
            }
            updateStateView(false, null);
        }
        // Runs after both branches and releases every tracked query except the current one.
        dispose();
    }

    private void handleError(Throwable e) {
        updateStateView(false, e);
        dispose();
    }

    // ---------- 数据绑定 ----------

    private Unit refreshAfterCancel() {
        // Resets the adapter's state, then does the same host notice and reload used after a
        // modify.
        orderAdapter.resetState();
        refreshAfterModify();
        return null;
    }

    /**
     * Passed as the cancel action's second callback, so that outcome does nothing.
     */
    private static Unit noOpAction() {
        return null;
    }

    private void bindOrders(List<TodayOrderListBean> orderList) {
        // A null or empty result clears the cached lists and the adapter and posts a count of
        // zero.
        if (orderList == null || orderList.isEmpty()) {
            activeOrders = new ArrayList<>();
            inactiveOrders = new ArrayList<>();
            orderAdapter.setData(null);
            notifyOrderCount(0, 0);
            return;
        }

        List<OrderListItem> actives = new ArrayList<>(orderList.size());
        List<OrderListItem> inactives = new ArrayList<>(orderList.size());
        int nowOrderCount = 0;

        for (int i = 0; i < orderList.size(); i++) {
            TodayOrderListBean order = orderList.get(i);
            // Each bean expands into one or more items; get(0) expects at least one, the header
            // that carries the now-order flag and both actions.
            List<OrderListItem> orderItems = order.buildOrderItem((BaseActivity) mActivity);
            OrderListItem header = orderItems.get(0);

            if (header.isNowOrder()) {
                nowOrderCount++;
            }

            // The cancel action receives the whole order list along with the callbacks for its two
            // outcomes.
            header.setCancelAction(order.buildCancelMarketAction(
                mActivity,
                orderList,
                () -> refreshAfterCancel(),
                () -> noOpAction()
            ));
            header.setModifyAction(order.buildModifyAction(
                mActivity,
                order.isSupportModify(),
                () -> refreshAfterModify()
            ));

            // All items of one order stay together in one group, chosen by the bean's isActive.
            if (order.isActive()) {
                actives.addAll(orderItems);
            } else {
                inactives.addAll(orderItems);
            }
        }

        // Cached before display so toggleSort can reuse them.
        activeOrders = actives;
        inactiveOrders = inactives;
        List<OrderListItem> displayList = buildDisplayList(actives, inactives);
        orderAdapter.setData(displayList);
        // Total is the combined item count of both groups, e.g. 3 active and 2 inactive items post
        // 5; now counts headers flagged isNowOrder.
        notifyOrderCount(actives.size() + inactives.size(), nowOrderCount);
    }

    private void notifyOrderCount(int total, int now) {
        // Posting is skipped when the fragment is not attached.
        if (isAdded()) {
            SingleManager.getRxBus().post(new OrderCountEvent(total, now, market));
        }
    }

    /**
     * Rows are an empty placeholder when there are no active items, the active items sorted by
     * sortMode, a divider only when inactive items follow, then the inactive items unsorted. E.g.
     * no actives and two inactives give [empty, divider, i1, i2].
     */
    private List<OrderListItem> buildDisplayList(
        List<OrderListItem> actives, List<OrderListItem> inactives
    ) {
        List<OrderListItem> list = new ArrayList<>();
        if (actives.isEmpty()) {
            list.add(new EmptyOrderItem());
        }
        list.addAll(orderAdapter.sortItems(actives, sortMode));
        if (!inactives.isEmpty()) {
            list.add(new DividerItem());
        }
        list.addAll(inactives);
        return list;
    }

    private Unit refreshAfterModify() {
        Activity activity = mActivity;
        // A host activity implementing OrderHostCallback is told of the change before the list
        // reloads; other hosts only reload.
        if (activity instanceof OrderHostCallback) {
            ((OrderHostCallback) activity).onOrderModified();
        }
        refreshData();
        return null;
    }

    // ---------- 排序 ----------

    private void onSortClick(View v) {
        toggleSort();
    }

    private void toggleSort() {
        // Clicks cycle the mode 0, 1, -1, back to 0, updating the icon each time.
        if (sortMode == 0) {
            sortMode = 1;
            sortIcon.setImageResource(R.drawable.ic_sort_asc);
        } else if (sortMode == 1) {
            sortMode = -1;
            sortIcon.setImageResource(R.drawable.ic_sort_desc);
        } else {
            sortMode = 0;
            sortIcon.setImageResource(R.drawable.ic_sort_none);
        }
        // With fewer than two active items sorting cannot change their order, so only the icon
        // changes; otherwise the cached lists are redisplayed without a query.
        if (activeOrders.size() < 2) return;
        orderAdapter.updateData(buildDisplayList(activeOrders, inactiveOrders), true);
    }

    // ---------- 轮询 ----------

    private void startPolling() {
        // Ticks every 15 seconds on the io scheduler and is observed on the main thread, where
        // each tick calls refreshData.
        Observable.interval(15L, 15L, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new NextObserver<Long>() {
                public void handlePoll(Long tick) {
                    super.onNext(tick);
                    refreshData();
                }

                @Override
                public void onNext(Long aLong) {
                    handlePoll(aLong);
                }

                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // Kept so onVisibleChange can stop this poll when the page is hidden.
                    pollDisposable = d;
                }
            });
    }

    // 释放除当前查询外的所有订阅
    private void dispose() {
        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // list.
        Iterator<Disposable> iterator = disposables.iterator();
        while (iterator.hasNext()) {
            Disposable disposable = iterator.next();
            // Skips null entries and the current query; entries already disposed are only removed.
            if (disposable != null && disposable != queryDisposable) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                iterator.remove();
            }
        }
    }

    private void disposeAll() {
        // Unlike dispose, the current query is released too; null entries are left in the list.
        Iterator<Disposable> iterator = disposables.iterator();
        while (iterator.hasNext()) {
            Disposable disposable = iterator.next();
            if (disposable != null) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
                iterator.remove();
            }
        }
    }

    // ---------- UI 状态 ----------

    private void reloadWithLoading() {
        // Shows the loading view first; updateStateView replaces it once the query finishes.
        stateLayout.showLoadingView();
        refreshData();
    }

    private void setupReloadListener() {
        stateLayout.setOnReloadListener(this::reloadWithLoading);
    }

    private void updateStateView(boolean add, Throwable th) {
        // Rows still in the adapter win, so a failed refresh keeps the old list. Otherwise success
        // shows the empty view, and failure shows the timeout view for socket errors and the error
        // view for anything else, including the null throwable of a non-success response.
        if (orderAdapter.getItemCount() > 0) {
            stateLayout.showSuccessView();
        } else if (add) {
            stateLayout.showEmptyView();
        } else {
            if (th instanceof SocketTimeoutException || th instanceof SocketException) {
                stateLayout.showTimeoutView();
            } else {
                stateLayout.showErrorView();
            }
        }
    }

    private void scrollToPositionIfNeeded(LinearLayoutManager layoutManager, Integer position) {
        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        // Scrolls only when the target lies below the last fully visible row; e.g. with row 7 last
        // visible, position 5 stays put and position 10 scrolls.
        if (position <= lastVisible) {
            return;
        }
        this.recyclerView.smoothScrollToPosition(position);
    }

    private Unit scrollTo(LinearLayoutManager layoutManager, Integer position) {
        // Posted so the visibility check runs after the work already queued on the view, not
        // during the adapter's own call.
        this.recyclerView.post(() -> scrollToPositionIfNeeded(layoutManager, position));
        return null;
    }
}
