/*
 * Shows one watchlist group's stocks in a RecyclerView under a pull-to-refresh layout and keeps
 * the rows current from the shared watchlist quote manager. Quotes reach quoteListener only while
 * the fragment is visible. Request results redraw the whole list on the UI thread, while each
 * pushed realtime update goes into an Observable emitter created in initBaseView and redraws only
 * the matching row. reloadStocks loads the group's stocks through io_main schedulers, applies
 * market and rank sorting, and hands the list to the adapter. It runs when the fragment becomes
 * visible, on bus events and after edits made through ItemClickHandler.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;
import com.fentalor.stock.module.quote.optional.util.RecyclerClickListener;
import com.fentalor.stock.module.quote.optional.views.OptionQuoteGuideView;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.NotificationBarDefaults;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import com.yx.basic.model.optstock.OnQuoteReceivedListener;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.basic.utils.log.quoteaccess.QuoteAccessTracker;
import com.yx.quote.domainmodel.base.DomainModelStream;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import java.util.Collections;
import java.util.List;

import com.trello.rxlifecycle4.android.FragmentEvent;

import com.yx.basic.model.optstock.OptStockUpdateEvent;
import events.GroupChangeEvent;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

/**
 * 自选分组股票列表 Fragment
 */

public class OptStockFragment extends BaseOptStockFragment implements OnRefreshListener {
    /*** View ***/
    private OptionQuoteGuideView guideView;
    /**
     * Shown only while the guide view is visible.
     */
    private View bottomLine;
    private NotificationBar noticeBar;

    /**
     * Kept in a field so that the same listener instance is registered and later unregistered.
     */
    private final OnQuoteReceivedListener quoteListener = this::dispatchQuoteStream;

    /**
     * A null or request-sourced item redraws the whole list. A pushed RealtimeStream goes to the
     * emitter, which is null until initBaseView subscribes, so pushes arriving before then are
     * dropped.
     */
    private void dispatchQuoteStream(DomainModelStream item) {
        if (item == null || item.isRequestSource()) {
            // Posted to the RecyclerView so that the redraw runs on the UI thread.
            recyclerView.post(this::refreshStockList);
        } else if (item.isPushSource() && item instanceof RealtimeStream) {
            if (emitter != null) {
                emitter.onNext((RealtimeStream) item);
            }
        }
    }

    private void refreshStockItem(RealtimeStream realtimeStream) {
        // Only the first info in the stream is read to find the row to redraw.
        String stockId = ((QuoteInfo) realtimeStream.getInfos().get(0)).getStock().getId();
        adapter.notifyItemChanged(adapter.indexOfStock(stockId));
    }

    private void refreshStockList() {
        // With sortIndex 0 the rows keep their stored order and are simply redrawn; otherwise the
        // work is handed to refreshSortedList.
        if (sortIndex == 0) {
            adapter.notifyDataSetChanged();
        } else {
            refreshSortedList();
        }
    }

    /**
     * Receives the emitter of the Observable created in initBaseView; dispatchQuoteStream feeds
     * pushes into it.
     */
    private void setEmitter(ObservableEmitter<RealtimeStream> emitter) {
        this.emitter = emitter;
    }

    /**
     * The group is passed in the arguments under the keys group_name and group_id.
     */
    public static OptStockFragment newInstance(int groupId, String groupName) {
        OptStockFragment fragment = new OptStockFragment();
        Bundle bundle = new Bundle();
        bundle.putString("group_name", groupName);
        bundle.putInt("group_id", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void updateGuideView() {
        // Runs only for groups 0, 1, 2 and 6; the bottom line mirrors the guide view's visibility.
        if (groupId < 3 || groupId == 6) {
            guideView.resetFlip();
            guideView.refresh(groupId);
            if (guideView.getVisibility() == View.VISIBLE) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }
        }
    }

    private void updateNoticeBarVisibility() {
        // Example: for group 2 with US permission kicked out, an extendStatus of 3 has bit 0x0002
        // set, so the bar shows, while an extendStatus of 1 hides it. For group 1 a kicked-out HK
        // permission shows the bar whatever the bit is, and for group 0 any of the three markets
        // counts.
        if (groupId != 0 && groupId != 1 && groupId != 2 && groupId != 6) {
            return;
        }
        boolean isLimitHk = SingleManager.getUserInfo().isPermissionKickOut("hk");
        boolean isLImitUs = SingleManager.getUserInfo().isPermissionKickOut("us");
        boolean isLimitUsOption = SingleManager.getUserInfo().isPermissionKickOut("usoption");
        boolean isLimitAll = groupId == 0 && (isLimitHk || isLImitUs || isLimitUsOption);
        boolean isLimitHKStock = groupId == 1 && isLimitHk;
        boolean isLimitUsStock = groupId == 2 && isLImitUs;
        boolean isLimitUsOptionStock = groupId == 6 && isLimitUsOption;

        boolean need2ShowBar;
        int extendStatus = SingleManager.getUserInfo().getExtendStatus();
        boolean isSupportDelay = (extendStatus & 0x0002) == 0x0002;
        need2ShowBar = isLimitHKStock || ((isLimitUsStock || isLimitUsOptionStock || isLimitAll) && isSupportDelay);
        UserUtil.updateMarqueeNotice(noticeBar, need2ShowBar);

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Restarts the quote fetch, and the icon fetch as well for groupType 2.
        SingleManager.getOptStockManager().startOptQuote(false);
        if (groupType == 2) {
            SingleManager.getOptStockManager().startGetStockIcon();
        }
        // The spinner is closed after a fixed second, whether or not quotes have arrived.
        this.refreshLayout.postDelayed(this::finishRefreshAnimation, 1000L);
        trackWatchlistAccess();
    }

    private void finishRefreshAnimation() {
        refreshLayout.finishRefresh();
    }


    @Override
    public void onRefresh() {
        trackWatchlistAccess();
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnableLoadMore(false);
        guideView = view.findViewById(R.id.v_account_guide);

        bottomLine = view.findViewById(R.id.line_bottom);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Keeps up to 30 recycled rows of view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        /* 取消item闪动效果*/
        recyclerView.setItemAnimator(null);

        adapter = new OptStockAdapter(getActivity(), groupId);
        adapter.setGroupType(groupType);
        // The adapter starts with the current stocks list; reloadStocks later replaces both the
        // field and the adapter's data.
        adapter.setDataList(stocks);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerClickListener(getContext(), recyclerView, new ItemClickHandler(this)));
        // The subscription lasts until DESTROY and observes on the main thread, so row redraws run
        // on the UI thread; stream errors are only logged.
        Observable.create(this::setEmitter).compose(bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(this::refreshStockItem, this::handleStreamError);
        noticeBar = view.findViewById(R.id.option_notice_bar);
        noticeBar.setMarqueeMaxLine(1);
        noticeBar.setOnMarqueeListener(new NotificationBar.OnMarqueeListener() {
            @Override
            public void onClick(Object data, int position) {
                NotificationBar.NoticeBean bean = (NotificationBar.NoticeBean) data;
                // Tapping a type 3 notice forces an access check.
                if (bean.getType() == 3) {
                    checkUserAccess(true);
                }
            }

            @Override
            public void onClose(Object data, int position) {
                NotificationBarDefaults.onClose(this, data, position);
            }
        });
    }

    private void handleStreamError(Throwable throwable) {
        YXLog.e(TAG, throwable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each bus subscription is tied to the fragment lifecycle. A reload happens only while the
        // fragment is showing, because becoming visible reloads anyway.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptStockUpdateEvent.class).subscribe(new NextObserver<OptStockUpdateEvent>() {
            @Override
            public void onNext(OptStockUpdateEvent event) {
                if (isShowing()) {
                    reloadStocks();
                }
            }
        });

        SingleManager.getRxBus().toAutoLifecycleObservable(this, GroupChangeEvent.class).subscribe(new NextObserver<GroupChangeEvent>() {
            @Override
            public void onNext(GroupChangeEvent event) {
                // Skips events whose source is this class name, including the one
                // removeStockFromGroup posts after it has already reloaded.
                if (isShowing() && !OptStockFragment.class.getName().equals(event.getSource())) {
                    reloadStocks();
                }
            }
        });

        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new NextObserver<UserManager.UserChangeEvent>() {

            @Override
            public void onNext(UserManager.UserChangeEvent data) {
                updateNoticeBarVisibility();
            }
        });

    }

    @Override
    protected void onSkinChanged(boolean isDark) {
        updateGuideView();
    }

    @Override
    protected void onVisibleChange(boolean isVisible) {
        // Becoming visible refreshes the views and data and starts quote updates; becoming hidden
        // stops the marquee and the quote listener.
        if (isVisible) {
            updateGuideView();
            reloadStocks();
            updateNoticeBarVisibility();
            SingleManager.getOptStockManager().registerOptListener(quoteListener);
            UserUtil.fetchBmpQuoteToken();
        } else {
            guideView.getMarquee().stopFlipping();
            SingleManager.getOptStockManager().unRegisterOptListener(quoteListener);
        }
    }


    @Override
    protected void reloadStocks() {
        // Each result replaces the stocks field, so code holding the old list reference does not
        // see the new one.
        Observable.create(this::loadStocks).compose(RxSchedulers.io_main()).compose(bindToLifecycle()).subscribe(new NextObserver<List<Stock>>() {
            @Override
            public void onNext(List<Stock> stocks) {
                OptStockFragment.this.stocks = stocks;
                adapter.setDisplayItems(displayItems);
                // A nonzero sortIndex re-sorts after the market sort, so the rank order decides
                // the final order.
                if (sortIndex != 0) {
                    OptSortUtil.sortStockByRankIndex(OptStockFragment.this.stocks, sortIndex, rankOrder);
                }
                adapter.setDataList(OptStockFragment.this.stocks);
                trackWatchlistAccess();
            }
        });
    }

    private void loadStocks(ObservableEmitter<List<Stock>> emitter) {
        List<Stock> stocks = SingleManager.getOptStockManager().getStocks(groupId);
        // In smart-sort mode the list returned for the group is sorted by market before it is
        // emitted.
        if (SingleManager.getOptStockManager().isSmartSort()) {
            Collections.sort(stocks, OptSortUtil::sortByMarket);
        }
        emitter.onNext(stocks);
        emitter.onComplete();
    }


    void checkUserAccess(boolean forceRefresh) {
        // After the auth refresh succeeds, onUserVerified updates the views and triggers a
        // refresh.
        UserUtil.refreshQuoteAuth(mActivity, forceRefresh, bindToLifecycle(), this::onUserVerified);
    }



    private void onUserVerified(Object event) {
        updateGuideView();
        updateNoticeBarVisibility();
        // Starts the pull-to-refresh after a 1000 ms delay, which runs onRefresh and fetches
        // quotes again.
        refreshLayout.autoRefresh(1000);
    }

    void moveStockToTop() {
        if (!stocks.isEmpty()) {
            // Example: with 5 stocks and selectedPosition 3, that stock moves to index 0 and the
            // first three shift down by one; the new order is saved through resetStocks and then
            // reloaded.
            if (selectedPosition >= 0 && selectedPosition < stocks.size()) {
                Stock stock = stocks.remove(selectedPosition);
                Tip.showToastText(String.format(mActivity.getString(R.string.stock_toTop), stock.getName()));
                stocks.add(0, stock);
                SingleManager.getOptStockManager().resetStocks(groupId, stocks);
                reloadStocks();
                adapter.notifyDataSetChanged();
            }
        }
    }

    void confirmDelete() {
        // Groups with an id below 11 use a different warning message from the other groups.
        int messageRes = groupId < 11 ? R.string.tips_for_delete_stock_from_all_group : R.string.tip_for_delete_optional_stock;
        Tip.showCancelableDialog(mActivity, ResourceUtils.getString(messageRes), this::removeStockFromGroup, OptStockFragment::doNothing);
    }

    private static void doNothing() {
    }

    private void removeStockFromGroup() {
        // The position comes from the last long press.
        Stock stock = stocks.remove(selectedPosition);
        SingleManager.getOptStockManager().removeStock(groupId, stock);
        reloadStocks();
        // Tells other subscribers that the group changed, marked with this class name as the
        // source.
        SingleManager.getRxBus().post(new GroupChangeEvent(OptStockFragment.class.getName()));
    }


    private void trackWatchlistAccess() {
        // Tracking happens only when the feature strategy enables it and the list holds at least
        // one HK stock.
        if (!SingleManager.getFeatureStrategy().isPayPreTimes()) {
            return;
        }
        boolean hasHkStocks = false;
        for (Stock stock : stocks) {
            if (stock.isHKStock()) {
                hasHkStocks = true;
            }
        }
        if (!hasHkStocks) {
            return;
        }
        String watchListPosition = null;
        // Group 0 is labelled Watchlist-ALL, group 1 Watchlist-HK, and every other group
        // Watchlist-customise.
        switch (groupId) {
            case 0:
                watchListPosition = "Watchlist-ALL";
                break;
            case 1:
                watchListPosition = "Watchlist-HK";
                break;
            default:
                watchListPosition = "Watchlist-customise";
        }

        QuoteAccessTracker.INSTANCE.track(watchListPosition);
    }


}
