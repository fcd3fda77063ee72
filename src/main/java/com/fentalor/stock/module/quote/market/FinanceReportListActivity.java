/*
 * Shows a paged list of financial reports for the derivative type passed in the launching intent,
 * and closes the screen when that type is missing or empty. Pages come from
 * MarketLoader.queryFinanceTop. Pull-to-refresh and the state layout's reload action reset the
 * page reference to 0 before fetching, while load-more reuses the reference returned by the last
 * page. Each page is added to one list that the adapter holds from setup, so later loads only
 * notify the adapter. The state layout shows the list whenever it holds items, and otherwise an
 * error or empty view depending on the response.
 */
package com.fentalor.stock.module.quote.market;

import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.market.view.FinancialReportItemView;
import com.fentalor.stock.views.TitleBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.fentalor.stock.views.state.StateLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import observer.ApiObserver;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class FinanceReportListActivity extends BaseActivity {


    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    // Paging reference sent with the next request; 0 loads the first page
    private int pageRef = 0;
    private final int pageSize = 30;
    private String derivativeType;
    private RecyclerView recyclerView;
    private SlimAdapter adapter;
    private TitleBar titleBar;
    private MarketLoader marketLoader = new MarketLoader();
    /**
     * Raw list handed to the adapter once in initBaseView and then changed in place, so it must
     * never be swapped for a new instance.
     */
    private List reportList = new ArrayList();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_list_layout;
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        if (getIntent().getExtras() != null) {
            // The type is read only when extras exist; otherwise it stays null and the check below
            // ends the activity.
            derivativeType = getIntent().getStringExtra("DerivativeType");
        }
        if (TextUtils.isEmpty(derivativeType)) {
            finish();
        }
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        stateLayout = findViewById(R.id.state_layout);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(true);
        titleBar = findViewById(R.id.title_bar);
        // Only the exact value "warrant" gets the warrant title; any other non-empty type gets the
        // CBBC title.
        if ("warrant".equals(derivativeType)) {
            titleBar.setTitle(getString(R.string.warrant_finance_report_list));
        } else {
            titleBar.setTitle(getString(R.string.cbbc_report_list));
        }


        stateLayout.setOnReloadListener(new StateLayout.OnReloadListener() {
            @Override
            public void onReload() {
                restartLoading();
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                restartLoading();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more does not reset pageRef, so it fetches the page after the last
                // successful non-empty response.
                loadReports();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // One row layout is registered for FinancialReportListBean, and each bound row passes its
        // bean to the FinancialReportItemView inside it.
        adapter = SlimAdapter.create()
                .register(R.layout.item_finance_bull_bear_list, FinancialReportResponse.FinancialReportListBean.class, new SlimInjector<FinancialReportResponse.FinancialReportListBean>() {

                    @Override
                    public void onInject(FinancialReportResponse.FinancialReportListBean data, IViewInjector injector) {

                        FinancialReportItemView financialReportItemView = (FinancialReportItemView) injector.findViewById(R.id.mFinancialReportItemView);
                        financialReportItemView.updateData(data);
                    }
                })
                .attachTo(recyclerView);

        adapter.updateData(reportList);
        // Initial fetch uses pageRef 0, so the first non-empty page fills the list.
        loadReports();
    }

    private void restartLoading() {
        // Re-enables load-more, which an earlier last page may have turned off through
        // setNoMoreData.
        refreshLayout.setNoMoreData(false);
        pageRef = 0;
        loadReports();
    }

    private void loadReports() {
        marketLoader.queryFinanceTop(derivativeType, pageRef, pageSize)
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver<BaseResponse<FinancialReportResponse>>() {
                    @Override
                    public void onError(Throwable ex) {
                        super.onError(ex);
                        // The same observer serves the first load, refresh and load-more, so both
                        // indicators are stopped whatever started the request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Items that are already loaded stay on screen after a failed page; the
                        // error view appears only when nothing has loaded yet.
                        if (!reportList.isEmpty()) {
                            stateLayout.showSuccessView();
                        } else {
                            stateLayout.showErrorView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<FinancialReportResponse> result) {
                        super.onNext(result);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (result != null && result.isSuccess()) {
                            FinancialReportResponse reportResponse = result.getData();
                            if (reportResponse != null) {
                                List<FinancialReportResponse.FinancialReportListBean> reportBeans = reportResponse.getList();
                                if (reportBeans != null && reportBeans.size() > 0) {
                                    // A page with reference 0 replaces the list. For example, a
                                    // refresh after 60 loaded items clears all 60 before adding
                                    // the new page of up to 30.
                                    if (pageRef == 0) {
                                        reportList.clear();
                                    }
                                    reportList.addAll(reportBeans);
                                    // The next reference comes from the server and is kept only
                                    // when the page had items.
                                    pageRef = reportResponse.getNextPageRef();
                                }
                                // When hasMore is false, further load-more is blocked until
                                // restartLoading clears the flag.
                                refreshLayout.setNoMoreData(!reportResponse.isHasMore());
                                adapter.notifyDataSetChanged();
                            }
                            // A successful response with no items shows the empty view rather than
                            // the error view.
                            if (!reportList.isEmpty()) {
                                stateLayout.showSuccessView();
                            } else {
                                stateLayout.showEmptyView();
                            }
                        } else {
                            // A null or unsuccessful result is handled like a network error,
                            // keeping loaded items visible.
                            if (!reportList.isEmpty()) {
                                stateLayout.showSuccessView();
                            } else {
                                stateLayout.showErrorView();
                            }
                        }
                    }
                });
    }
}
