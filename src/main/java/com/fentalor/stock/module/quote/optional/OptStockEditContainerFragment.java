/*
 * Shows watchlist groups as tabs inside the editor, one OptStockEditGroupAdapter page per group,
 * for the stock id taken from its arguments. The pages are built from the opt-stock manager's
 * group list, minus groups 4 and 5, and minus group 2 when the US market feature is off. Update
 * events rebuild the pages at once while the fragment is showing; otherwise they set needsReload
 * so onVisibleChange rebuilds later. The group_id argument picks the starting tab on the first
 * build only, and later rebuilds reuse that index.
 */
package com.fentalor.stock.module.quote.optional;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockEditGroupAdapter;
import com.fentalor.stock.views.YxSlidingTabLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockUpdateEvent;
import com.yx.basic.utils.Check;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.trello.rxlifecycle4.android.FragmentEvent;

public class OptStockEditContainerFragment extends BaseFragment {

    private YxSlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private OptStockEditGroupAdapter pagerAdapter;
    private List groupList = new ArrayList();
    /**
     * Tab index applied after every rebuild. It is set once, on the first build, from the group_id
     * argument.
     */
    private int targetIndex;
    private String stockId;
    /**
     * True until updateSelection first runs, so the arguments are turned into targetIndex only
     * once.
     */
    private boolean firstLoad = true;
    private boolean needsReload = true;

    /**
     * Removes every group whose id is 4 or 5 from the given list, in place.
     */
    private void removeDefaultGroups(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            OptGroup group = (OptGroup) iterator.next();
            if (group.getId() == 4 || group.getId() == 5)
                iterator.remove();
        }
    }

    public static OptStockEditContainerFragment newInstance(String stockId, int groupStockId) {
        Bundle bundle = new Bundle();
        bundle.putString("stock_id", stockId);
        bundle.putInt("group_id", groupStockId);
        OptStockEditContainerFragment fragment = new OptStockEditContainerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void refreshPages() {
        if (!isShowing()) return;
        groupList.clear();
        needsReload = false;
        List<OptGroup> groups = SingleManager.getOptStockManager().getGroupList();
        // Without the US market feature, only the first group with id 2 is removed, because the
        // loop breaks after it.
        if (!SingleManager.getFeatureStrategy().isSupportFeature(Feature.MARKET_US)) {
            Iterator<OptGroup> iterator = groups.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == 2) {
                    iterator.remove();
                    break;
                }
            }
        }
        removeDefaultGroups(groups);
        groupList.addAll(groups);
        pagerAdapter = new OptStockEditGroupAdapter(
                getChildFragmentManager(), groupList, stockId);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        updateSelection();
    }

    /**
     * Must run after groupList is filled, because the group_id argument is resolved against it.
     * For example, if the filtered ids are [0, 1, 3] and group_id is 3, targetIndex becomes 2. An
     * id that is not listed gives -1.
     */
    private void updateSelection() {
        if (firstLoad) {
            firstLoad = false;
            Bundle bundle = getArguments();
            if (bundle != null) {
                targetIndex = getPositionOfGroup(bundle.getInt("group_id"));
                stockId = bundle.getString("stock_id");
            }
        }
        viewPager.setCurrentItem(targetIndex);
        tabLayout.onPageSelected(targetIndex);
    }

    /**
     * Linear scan by group id over groupList; returns -1 when the list is empty or no group has
     * that id.
     */
    public int getPositionOfGroup(int groupId) {
        if (Check.isNotEmpty(groupList)) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupId == ((OptGroup) groupList.get(i)).getId())
                    return i;
            }
        }
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_opt_stock_edit_container;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        // A new view has an empty pager, so the pages must be rebuilt.
        needsReload = true;
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.viewpager);
        // stockId has to be set before refreshPages, because the adapter takes it when it is
        // built.
        if (getArguments() != null) stockId = getArguments().getString("stock_id");
        SingleManager.getRxBus().toAutoLifecycleObservable(this, OptStockUpdateEvent.class, FragmentEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<OptStockUpdateEvent>() {
                    @Override
                    public void onNext(OptStockUpdateEvent optStockUpdateEvent) {
                        handleUpdate(optStockUpdateEvent);
                    }

                    public void handleUpdate(OptStockUpdateEvent optStockUpdateEvent) {
                        if (isShowing()) {
                            needsReload = true;
                            OptStockEditContainerFragment.this.refreshPages();
                        } else {
                            needsReload = true;
                        }
                    }
                });
        // Builds the pages right away if the fragment is showing; otherwise onVisibleChange builds
        // them once it is.
        refreshPages();
    }

    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        // Rebuilds only when the pages are flagged stale or the pager has no child views yet.
        if (isShowing() && (needsReload || viewPager.getChildCount() == 0)) {
            refreshPages();
        }
    }
}
