/*
 * Fragment counterpart of the list screen base, inflated from its own layout without a title bar.
 * initBaseView looks up the state layout, list, refresh layout, notification text and go-to-top
 * view in the root view. The show*State methods pair each state view with load-more on or off. The
 * toast helpers only show a message while isShowing reports true.
 */
package com.fentalor.stock.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;

public class BaseRecyclerFragment extends BaseFragment {

    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected StateLayout stateLayout;
    protected TextView notificationView;
    protected View goHeadView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_refresh_recycler_view;
    }

    /**
     * Views come from the given root, so the show*State and toast helpers need this to have run
     * first.
     */
    @Override
    protected void initBaseView(View rootView) {
        super.initBaseView(rootView);
        stateLayout = rootView.findViewById(R.id.state_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        notificationView = rootView.findViewById(R.id.tv_notification);
        goHeadView = rootView.findViewById(R.id.go_head_iv);
    }

    /**
     * Load-more is disabled for the empty, timeout and error states and re-enabled only by
     * showSuccessState.
     */
    protected void showEmptyState() {
        stateLayout.showEmptyView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showTimeoutState() {
        stateLayout.showTimeoutView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showErrorState() {
        stateLayout.showErrorView();
        refreshLayout.setEnableLoadMore(false);
    }

    protected void showSuccessState() {
        stateLayout.showSuccessView();
        refreshLayout.setEnableLoadMore(true);
    }

    /**
     * Resolves the string and shows it as a quiet toast. When the fragment is not showing, the
     * message is dropped.
     */
    protected void showToastRes(int resId) {
        if (isShowing()) {
            showToastIfShowing(getString(resId));
        }
    }

    protected void showToastIfShowing(String msg) {
        if (isShowing()) {
            Tip.showToastQuiet(msg);
        }
    }
}
