/*
 * Shows the watchlist screen: a tab strip and view pager with one page per watchlist group, an
 * edit button, an optional marketing banner, and a notification view for network state and marquee
 * messages. refreshPages rebuilds the group pages from the opt-stock manager's group list. It does
 * so at once when an update event arrives while the fragment is showing, or later on the next
 * visibility change through pendingReload. Quotes start when the fragment becomes visible or the
 * network returns, and stop when it is hidden. Bus subscriptions made in onCreate last until
 * DESTROY.
 */
package com.fentalor.stock.module.quote.optional;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.banner.BannersFragment;
import com.fentalor.stock.databinding.FragmentOptionalStockContainerBinding;
import com.fentalor.stock.module.quote.optional.adapter.OptStockGroupAdapter;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseBindFragment;
import com.yx.basic.base.feature.INetStateable;
import com.yx.basic.bean.NetStateChangedEvent;
import com.yx.basic.bean.SwitchTradeAccountEvent;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockUpdateEvent;
import com.yx.basic.utils.SafetyUtil;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding4.view.RxView;

import com.trello.rxlifecycle4.android.FragmentEvent;

import events.RefreshHoldingEvent;
import events.ResetOptGroupEvent;

public class OptStockContainerFragment extends BaseBindFragment<FragmentOptionalStockContainerBinding> implements INetStateable {

    /**
     * Static, so every instance of this fragment shares one value and it outlives a recreated
     * fragment. It holds a group id, not a pager position; getSelectedIndex maps it back to a
     * position.
     */
    private static int selectedGroupType;
    private OptStockGroupAdapter groupAdapter;
    /**
     * The pager adapter reads this list; refreshPages clears and refills it before building a new
     * adapter over it.
     */
    private final List groupList = new ArrayList();
    /**
     * Set whenever the group list may be stale. It starts true so the first visible pass builds
     * the pages, and only refreshPages clears it.
     */
    private boolean pendingReload = true;

    public static OptStockContainerFragment newInstance() {
        return new OptStockContainerFragment();
    }

    private void startQuote() {
        SingleManager.getOptStockManager().startAllQuote(false);
    }

    /**
     * Removes each group the manager reports as filtered, in place through the iterator, so the
     * caller's own list shrinks.
     */
    private void filterHiddenGroups(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            OptGroup group = (OptGroup) iterator.next();
            if (SingleManager.getOptStockManager().isFilterGroup(group.getId()))
                iterator.remove();
        }
    }

    /**
     * When not showing this returns before touching pendingReload, so the flag stays set and
     * onVisibleChange rebuilds the pages later.
     */
    private void refreshPages() {
        if (!isShowing()) return;
        pendingReload = false;
        // Old group pages are removed synchronously before the new adapter is set, so pages built
        // for the previous group list are gone before new ones are created. Only
        // BaseOptStockFragment children are removed; children of other types are kept.
        if (!getChildFragmentManager().getFragments().isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof BaseOptStockFragment)
                    transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }
        groupList.clear();
        List<OptGroup> groups = SingleManager.getOptStockManager().getGroupList();
        filterHiddenGroups(groups);
        groupList.addAll(groups);
        OptStockGroupAdapter adapter = new OptStockGroupAdapter(
                getChildFragmentManager(), groupList);
        groupAdapter = adapter;
        mViewBinding.viewPager.setAdapter(adapter);
        mViewBinding.tabLayout.setViewPager(mViewBinding.viewPager);
        // Restores the last selected group by its id. The tab is switched only when the pager is
        // not already on that position.
        int selectedIndex = getSelectedIndex();
        if (mViewBinding.viewPager.getCurrentItem() != selectedIndex)
            mViewBinding.tabLayout.setCurrentTab(selectedIndex);
    }

    private void refreshHolding() {
        SingleManager.getOptStockManager().refreshHoldingFromNet();
    }

    /**
     * Turns selectedGroupType into a pager position. Any negative position from the adapter is
     * clamped to 0, the first tab. It relies on groupAdapter having been built by refreshPages.
     */
    private int getSelectedIndex() {
        return Math.max(groupAdapter.getPositionOfGroup(selectedGroupType), 0);
    }

    /**
     * On a bus network event, quotes restart only when the network is available and the page is
     * showing.
     */
    private void handleNetState(NetStateChangedEvent event) {
        if (isShowing() && event.isAvailable()) startQuote();
    }

    private void refreshHoldingIfNeeded() {
        // holdings are only refreshed while group 4 is selected
        if (selectedGroupType == 4)
            refreshHolding();
    }

    /**
     * Selects group id 0 and moves the pager to its position. If the pager moves, the page
     * listener then replaces selectedGroupType with the id of the page it lands on.
     */
    private void resetToFirstTab(ResetOptGroupEvent event) {
        selectedGroupType = 0;
        mViewBinding.viewPager.setCurrentItem(getSelectedIndex());
    }

    private void stopQuote() {
        SingleManager.getOptStockManager().stopAllQuote();
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        pendingReload = true;
        if (SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKETING_BANNER)) {
            getChildFragmentManager().beginTransaction().replace(R.id.bannerContainer, BannersFragment.newInstance(1, "5:1", 4000L)).commitAllowingStateLoss();
        }
        // Clicks within 500 ms after an accepted click are dropped, so a double tap opens one
        // dialog or one editor.
        RxView.clicks(mViewBinding.editButton).throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new NextObserver<Unit>() {

                    // Runs when the login activity returns. It checks the login state instead of
                    // the result code and opens the editor only if the user is now logged in.
                    private void onLoginResult(BaseActivity activity, int requestCode, int resultCode, Intent intent) {
                        if (SingleManager.getUserInfo().isLogin())
                            OptStockEditActivity.start(mActivity);
                    }

                    private void startLogin() {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        ((BaseActivity) mActivity).startActivityForResult(intent, (activity, requestCode, resultCode, data) -> onLoginResult(activity, requestCode, resultCode, data));
                    }

                    @Override
                    public void onNext(Unit clickEvent) {
                        // A logged-out user gets a confirm dialog whose login button starts the
                        // login flow; the second button passes a null action. A logged-in user
                        // goes straight to the editor.
                        if (!SingleManager.getUserInfo().isLogin()) {
                            Tip.buildConfirmDialog(getActivity(), "",
                                    mActivity.getString(R.string.pls_login),
                                    mActivity.getString(R.string.login), () -> startLogin(),
                                    mActivity.getString(R.string.next_time), null, true);
                        } else {
                            OptStockEditActivity.start(mActivity);
                        }
                    }
                });

        mViewBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // The last position handled, so a repeated callback for the same page does not store
            // the group or refresh holdings a second time.
            private int selectedPage = -1;

            @Override
            public void onPageSelected(int position) {
                if (selectedPage == position) return;
                selectedPage = position;
                // Stores the group id rather than the position, so refreshPages can find the same
                // group again after the list is rebuilt.
                selectedGroupType = groupAdapter.getGroupIdAt(position);
                refreshHoldingIfNeeded();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YXLog.v(TAG, SafetyUtil.rsaEncrypt(TAG));
        // Group-list changes: while showing, quotes restart and the pages are rebuilt at once, and
        // refreshPages clears the flag. Otherwise only pendingReload is set, for the next visible
        // pass.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptStockUpdateEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OptStockUpdateEvent>() {
                    @Override
                    public void onNext(OptStockUpdateEvent optStockUpdateEvent) {
                        handleUpdate(optStockUpdateEvent);
                    }

                    public void handleUpdate(OptStockUpdateEvent optStockUpdateEvent) {
                        if (isShowing()) {
                            pendingReload = true;
                            OptStockContainerFragment.this.startQuote();
                            OptStockContainerFragment.this.refreshPages();
                        } else {
                            pendingReload = true;
                        }
                    }
                });
        SingleManager.getRxBus().toAutoLifecycleObservable(this, NetStateChangedEvent.class, FragmentEvent.DESTROY)
                .subscribe(event -> handleNetState(event));
        // 登录/登出后换成当前用户的自选列表（其更新事件重建分组）
        SingleManager.getRxBus().toAutoLifecycleObservable(this, UserManager.UserChangeEvent.class, FragmentEvent.DESTROY)
                .subscribe(event -> SingleManager.getOptStockManager().forceInit());
        SingleManager.getRxBus().toAutoLifecycleObservable(this, ResetOptGroupEvent.class, FragmentEvent.DESTROY)
                .subscribe(event -> resetToFirstTab(event));
        // Refresh requests for holdings are acted on only while the page is showing.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, RefreshHoldingEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<RefreshHoldingEvent>() {
                    @Override
                    public void onNext(RefreshHoldingEvent event) {
                        handleEvent(event);
                    }

                    public void handleEvent(RefreshHoldingEvent event) {
                        super.onNext(event);
                        if (isShowing()) refreshHolding();
                    }
                });
        // Unlike RefreshHoldingEvent, a trade account switch refreshes holdings whether or not the
        // page is showing, and whatever group is selected.
        SingleManager.getRxBus().toAutoLifecycleObservable(this, SwitchTradeAccountEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<SwitchTradeAccountEvent>() {
                    @Override
                    public void onNext(SwitchTradeAccountEvent switchTradeAccountEvent) {
                        handleSwitch(switchTradeAccountEvent);
                    }

                    public void handleSwitch(SwitchTradeAccountEvent switchTradeAccountEvent) {
                        super.onNext(switchTradeAccountEvent);
                        refreshHolding();
                    }

                });
    }

    /**
     * Toggles the network notice in the notification view. When the network comes back, quotes
     * restart only if the page is showing.
     */
    @Override
    public void onNetStateChanged(boolean isAvailable) {
        if (isAvailable) {
            if (isShowing()) {
                startQuote();
            }
            mViewBinding.notificationView.dismissNetNotification();
        } else {
            mViewBinding.notificationView.showNetNotification();
        }
    }

    /**
     * When the fragment becomes visible, it rebuilds the pages if they are flagged stale or the
     * pager has no child views, then resumes quotes and reloads the marquee messages. When it is
     * hidden, it only stops quotes.
     */
    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        if (isShowing()) {
            if (pendingReload || mViewBinding.viewPager.getChildCount() == 0) {
                refreshPages();
            }
            startQuote();
            refreshHoldingIfNeeded();
            loadMarqueeMessages();
            pagevisibility.PageVisibilityTracker.INSTANCE.onPageVisible(this, 1);
        } else {
            stopQuote();
        }
    }

    /**
     * Requests notice messages for the watchlist route, bound to the fragment lifecycle. On a
     * successful response with a message list, the marquee shows that list. On success with no
     * data or no list, the marquee is hidden. A failed response leaves the marquee unchanged.
     */
    public void loadMarqueeMessages() {
        new UserLoader().getNoteMessage("fentaLor-goto://main_optstocks")
                .compose(bindToLifecycle())
                .subscribe(new NextObserver<BaseResponse<MessageResponse>>() {
                    @Override
                    public void onNext(BaseResponse<MessageResponse> messageResponseBaseResponse) {
                        super.onNext(messageResponseBaseResponse);
                        if (messageResponseBaseResponse.isSuccess()) {
                            if (messageResponseBaseResponse.getData() != null && messageResponseBaseResponse.getData().getMessageList() != null)
                                mViewBinding.notificationView.setMarqueeDatasList(messageResponseBaseResponse.getData().getMessageList());
                            else
                                mViewBinding.notificationView.hideMarqueeNotification();
                        }
                    }

                });
    }
}
