/*
 * An abstract Android fragment that builds a derivative market dashboard for one underlying market
 * and symbol, which default to "hk" and "HSI". Whenever it becomes visible, refreshData starts a
 * repeating timer that reloads the underlying-asset summary. It also sends a batch of one-shot
 * queries and routes each successful result by its data class to the matching view. Hiding the
 * fragment disposes only the timer; the one-shot requests are bound to the fragment lifecycle
 * instead. getDerivativeType() drives every query and view setup, and only the "cbbc" type adds
 * the outstanding-distribution query. Pull-to-refresh runs the same refreshData path.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.AssetWarrantResponse;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowInResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowOutResponse;
import com.fentalor.stock.module.quote.api.response.FundFlowResponse;
import com.fentalor.stock.module.quote.api.response.PbSignalResponse;
import com.fentalor.stock.module.quote.api.response.PearBullOutstandingResponse;
import com.fentalor.stock.module.quote.market.view.BullAndBearView;
import com.fentalor.stock.module.quote.market.view.FinancialReportView;
import com.fentalor.stock.module.quote.market.view.FundFlowView;
import com.fentalor.stock.module.quote.market.view.OutstandingDistributionView;
import com.fentalor.stock.module.quote.market.view.UnderlyingDerivativeView;
import com.fentalor.stock.module.quote.market.view.UnderlyingItemView;
import com.fentalor.stock.utils.ClickThrottle;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import observer.ApiObserver;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public abstract class DerivativeBaseFragment extends BaseFragment implements UnderlyingItemView.OnUnderlyingChangeListener {

    // 轮询查看盘中状态
    private Disposable disposable;
    private MarketLoader marketLoader;
    /**
     * These defaults are queried until setMarketAndSymbol replaces them.
     */
    private String market = "hk";
    private String symbol = "HSI";

    private SmartRefreshLayout refreshLayout;
    private UnderlyingDerivativeView underlyingDerivativeView;  // 衍生品对应的正股

    private OutstandingDistributionView outstandingView;
    private FinancialReportView financialReportView;
    private View bottomDivider;
    private FundFlowView fundInView;
    private FundFlowView fundOutView;
    private BullAndBearView bullAndBearView;
    private View bullAndBearDivider;

    @Override
    public void setMarketAndSymbol(String market, String symbol) {
        this.market = market;
        this.symbol = symbol;
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_cbbc_layout;
    }

    /**
     * Each view gets its derivative type before any data arrives. The two fund-flow views share
     * one type and differ only by the "inflow" or "outflow" direction string.
     */
    @Override protected void initBaseView(View view) {
        super.initBaseView(view);
        refreshLayout = view.findViewById(R.id.smart_refresh);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // 挂钩的正股
        underlyingDerivativeView = view.findViewById(R.id.mUnderlyingDerivativeView);
        // Registers this fragment as the OnUnderlyingChangeListener of the underlying view.
        underlyingDerivativeView.setUnderlyingView(this);

        // 流通占比
        outstandingView = view.findViewById(R.id.mOutstandingDistributionView);
        // 财务报告
        financialReportView = view.findViewById(R.id.mFinancialReportView);
        financialReportView.setDerivativeType(getDerivativeType());
        bottomDivider = view.findViewById(R.id.bottom_divider);
        // 资金流入
        fundInView = view.findViewById(R.id.mFundInView);
        // 资金流出
        fundOutView = view.findViewById(R.id.mFundOutView);
        fundInView.setType(getDerivativeType(), "inflow");
        fundOutView.setType(getDerivativeType(), "outflow");

        bullAndBearView = view.findViewById(R.id.mBullAndBearView);
        bullAndBearView.setType(getDerivativeType());
        bullAndBearDivider = view.findViewById(R.id.divider_bull_and_bear);

        view.findViewById(R.id.tv_warrant).setOnClickListener(this::onWarrantClick);
    }

    private void onWarrantClick(View v) {
        // ClickThrottle.tryAcquire gates rapid repeated taps so they do not start the activity
        // several times.
        if (ClickThrottle.tryAcquire()) {
            WarrantNetFlowActivity.start(mActivity);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshData and loadAssetTop both use marketLoader, so they depend on onCreate having
        // run first.
        marketLoader = new MarketLoader();
    }

    /**
     * Each time the fragment becomes visible, polling restarts and every one-shot query is sent
     * again. Becoming hidden cancels only the polling timer.
     */
    @Override protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        if (isVisibleToUser) {
            refreshData();
        } else {
            dispose();
        }
    }

    private void updateUnderlying(AssetWarrantResponse response) {
        // The view receives 1 for the "cbbc" type and 0 for any other type.
        underlyingDerivativeView.updateUnderlyingDerivative(response, "cbbc".equals(getDerivativeType()) ? 1 : 0);
        if ("cbbc".equals(getDerivativeType())) {
        }
    }

    private void updateReport(FinancialReportResponse response) {
        financialReportView.updateReport(response);
        // The divider copies the report view's visibility, so it hides whenever the report view
        // hides itself.
        bottomDivider.setVisibility(financialReportView.getVisibility());
    }

    private void updateFundIn(FundFlowInResponse response, double max) {
        fundInView.updateFundFlow(response, max);
    }

    private void updateFundOut(FundFlowOutResponse response, double max) {
        fundOutView.updateFundFlow(response, max);
    }

    /**
     * Returns the largest absolute net inflow in the list, which the fund-flow views receive as
     * their scale. The list is copied before sorting so the response's own order stays untouched.
     * For net inflows 3, -8 and 5, the sorted copy is -8, 5, 3, and the method returns 8. A null
     * or empty list gives 0.
     */
    private double calcMaxInflow(List<FundFlowResponse.FundFlowListBean> list) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        List<FundFlowResponse.FundFlowListBean> temp = new ArrayList<>();
        temp.addAll(list);
        Collections.sort(temp, (o1, o2) -> compareInflow(o1,o2));
        return Math.abs(temp.get(0).getAsset().getNetInflow());
    }

    /**
     * o2 is compared before o1, so larger absolute values sort first.
     */
    private static int compareInflow(FundFlowResponse.FundFlowListBean o1, FundFlowResponse.FundFlowListBean o2) {
        return Double.compare(Math.abs(o2.getAsset().getNetInflow()), Math.abs(o1.getAsset().getNetInflow()));
    }

    /**
     * The CBBC query joins the batch only for the "cbbc" type. mergeArrayDelayError emits each
     * response as soon as it arrives and holds back any error until every source has finished, so
     * one failed query does not cut off the others. Unsuccessful responses and unknown data
     * classes are ignored.
     */
    private void refreshData() {
        startMarketPolling();
        List<Observable<?>> list = new ArrayList<>();
        if ("cbbc".equals(getDerivativeType())) {
            list.add(marketLoader.queryCBBCTop(market.toLowerCase(), symbol,0));
        }
        list.add(marketLoader.queryFinanceTop(getDerivativeType(),0,5));
        list.add(marketLoader.queryCapFlowInTop(getDerivativeType()));
        list.add(marketLoader.queryCapFlowOutTop(getDerivativeType()));
        list.add(marketLoader.queryPbSignalList(getDerivativeType(),0L, 0L,5, null));
        Observable.mergeArrayDelayError(list.toArray(new Observable[0]))
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver() {
                    @Override public void onComplete() {
                        super.onComplete();
                    }

                    @Override public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override public void onNext(Object response) {
                        super.onNext(response);
                        if (response instanceof BaseResponse) {
                            BaseResponse baseResponse = (BaseResponse) response;
                            if (baseResponse.isSuccess()) {
                                if (baseResponse.getData() instanceof PearBullOutstandingResponse) {
                                    updateOutstanding((PearBullOutstandingResponse) baseResponse.getData());
                                } else if (baseResponse.getData() instanceof FinancialReportResponse) {
                                    updateReport((FinancialReportResponse) baseResponse.getData());
                                } else if (baseResponse.getData() instanceof FundFlowInResponse) {
                                    FundFlowInResponse inResponse = (FundFlowInResponse) baseResponse.getData();
                                    // The maximum is taken from this same response, so each fund
                                    // view is scaled only against its own items.
                                    double max = calcMaxInflow(inResponse.getList());
                                    updateFundIn(inResponse, max);
                                } else if (baseResponse.getData() instanceof FundFlowOutResponse) {
                                    FundFlowOutResponse outResponse = (FundFlowOutResponse) baseResponse.getData();
                                    // Outflow lists reuse calcMaxInflow, so their scale is also
                                    // the largest absolute netInflow value.
                                    double max = calcMaxInflow(outResponse.getList());
                                    updateFundOut(outResponse, max);
                                } else if (baseResponse.getData() instanceof PbSignalResponse) {
                                    updatePbSignal((PbSignalResponse) baseResponse.getData());
                                }
                            }
                        }
                    }
                });
    }

    private void updatePbSignal(PbSignalResponse data) {
        bullAndBearView.setData(data);
        // The divider copies the bull/bear view's visibility, which that view sets from the data
        // it was given.
        bullAndBearDivider.setVisibility(bullAndBearView.getVisibility());
    }

    private void updateOutstanding(PearBullOutstandingResponse data) {
        // The response is flagged with whether the current market and symbol form an index stock
        // before it reaches the view.
        data.setIndex(Stock.newStock(market.toLowerCase(), symbol).isIndexStock());
        outstandingView.updateOutstanding(data, null);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        refreshData();
        // Closes the spinner after a fixed 1500 ms, whether or not the requests have finished.
        this.refreshLayout.finishRefresh(1500);
    }

    /**
     * Disposing first keeps repeated refreshData calls from stacking timers. The interval starts
     * with no delay, so loadAssetTop runs at once and then every getMarketStatusFreq() seconds.
     * Unlike the one-shot requests, this timer has no bindToLifecycle, so it ends only through
     * dispose().
     */
    private void startMarketPolling() {
        dispose();
        Observable.interval(0L, GlobalSettingManager.get().getMarketStatusFreq(), TimeUnit.SECONDS)
                .subscribe(new NextObserver<Long>() {
                    @Override public void onNext(Long aLong) {
                        super.onNext(aLong);
                        loadAssetTop();
                    }

                    @Override public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        DerivativeBaseFragment.this.disposable = d;
                    }
                });
    }

    /**
     * Runs on every timer tick. An error or an unsuccessful response stops the timer, so updates
     * pause until the next refreshData. A successful response with null data keeps polling but
     * skips the update.
     */
    private void loadAssetTop() {
        marketLoader.queryAssetTop(getDerivativeType(), market, symbol)
                .compose(bindToLifecycle()).subscribe(new ApiObserver<BaseResponse>() {

            @Override public void onError(Throwable e) {
                super.onError(e);
                DerivativeBaseFragment.this.dispose();
            }

            @Override
            public void onNext(BaseResponse baseResponse) {
                super.onNext(baseResponse);
                if (baseResponse != null && baseResponse.isSuccess()) {
                    AssetWarrantResponse data = (AssetWarrantResponse) baseResponse.getData();
                    if (data != null) {
                        updateUnderlying(data);
                    }
                } else {
                    DerivativeBaseFragment.this.dispose();
                }
            }
        });
    }

    /**
     * The null check covers calls made before the first timer ever subscribed, and the isDisposed
     * check makes repeated calls harmless.
     */
    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
