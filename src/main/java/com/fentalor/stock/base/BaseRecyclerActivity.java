/*
 * Base activity for a titled, pull-to-refresh list screen inflated from one fixed layout.
 * initBaseView binds the title bar, refresh layout, list, state layout, notification text and
 * go-to-top view into protected fields. The show*State methods switch the state layout's view and
 * turn load-more on only for the success view. Network state changes show or hide the title bar's
 * notice.
 */
package com.fentalor.stock.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.feature.INetStateable;

public class BaseRecyclerActivity extends BaseActivity implements INetStateable {

    protected TitleBar titleBar;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected StateLayout stateLayout;
    protected TextView notificationView;
    protected View goHeadView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh_recycler_view;
    }

    /**
     * Binds the views after the base setup. Every helper below reads these fields, so none may run
     * before this method.
     */
    @Override
    protected void initBaseView() {
        super.initBaseView();
        titleBar = findViewById(R.id.title_bar);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        stateLayout = findViewById(R.id.state_view);
        notificationView = findViewById(R.id.tv_notification);
        goHeadView = findViewById(R.id.go_head_iv);
    }

    /**
     * setTitleRes resolves the string resource and sends it through here to the title bar.
     */
    protected void setTitle(String title) {
        titleBar.setTitle(title);
    }

    protected void setTitleRes(int redId) {
        setTitle(getString(redId));
    }

    /**
     * The empty, timeout and error states all turn load-more off, and only showSuccessState turns
     * it back on. A failed load therefore cannot start paging until a success state is shown.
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
     * true hides the title bar's network notice, false shows it.
     */
    @Override
    public void onNetStateChanged(boolean enable) {
        if (enable) {
            titleBar.dismissNetNotification();
        } else {
            titleBar.showNetNotification();
        }
    }
}
