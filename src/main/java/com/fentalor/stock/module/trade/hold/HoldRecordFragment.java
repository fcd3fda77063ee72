/*
 * Shows the account's stock holdings for one market as a sortable list, with a loading, empty or
 * success state. Holdings come from an activity-scoped AssetsModel whose LiveData value is copied
 * into the holdInfos list that the adapter also renders, so every reload mutates that list in
 * place and then notifies the adapter. A refresh runs when the fragment becomes visible and then
 * every 15 seconds until it is hidden. Header taps arrive through onStateChanged and reorder the
 * list locally. Row taps open stock detail, order entry, conditional orders, order detail or a
 * share dialog. Each reload posts a HoldCountEvent carrying the holding count and market.
 */
package com.fentalor.stock.module.trade.hold;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.views.LandTitleContainer;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.share.hold.ShareHoldStockDialog;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.fentalor.stock.module.trade.hold.adapter.HoldRecordAdapter;
import com.fentalor.stock.module.trade.hold.model.AssetsModel;
import com.fentalor.stock.module.trade.hold.model.AssetsStateModel;
import com.fentalor.stock.module.trade.order.OrderDetailSimpleActivity;
import com.fentalor.stock.utils.RecyclerViewUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.optstock.utils.StockUtils;
import com.yx.basic.utils.PinyinUtils;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.fentalor.stock.module.trade.order.OrderParams;

import market.OnMarketChangeListener;

import event.HoldCountEvent;

@SuppressWarnings({"unchecked", "FieldCanBeLocal"})
public class HoldRecordFragment extends BaseFragment implements OnMarketChangeListener, LandTitleContainer.OnStateChangeListener {

    private RecyclerView recyclerView;

    private HoldRecordAdapter adapter;

    // The adapter is built with this same list instance, so the list is cleared and refilled but
    // never reassigned.
    private ArrayList<HoldInfo> holdInfos = new ArrayList<>();

    private AssetsModel assetsModel;

    private AssetsStateModel assetsStateModel;

    private StateLayout stateLayout;

    private LandTitleContainer titleContainer;

    //排序字段 2:市值 1:持仓数量 3:今日盈亏 4:成本价 5:名称
    private int sortType = -1;
    //排序状态 0:默认不排序
    private int sortOrder = 0;

    public int offset = 0;
    // Chooses in refreshData between a network refresh (nonzero) and rendering the model's current
    // value (zero).
    private int dataRes = DATA_RES_CLOUD;

    private static final int DATA_RES_CLOUD = 1;


    // Handle of the polling subscription, kept so it can be disposed when the fragment is hidden.
    private Disposable refreshDisposable;

    // The argument keys here must match those read back in getBundleData.
    public static HoldRecordFragment newInstance(int offset, int dataRes, String market) {
        HoldRecordFragment holdRecordFragment = new HoldRecordFragment();

        Bundle bundle = new Bundle();
        bundle.putString("key_market", market);
        bundle.putInt("offset", offset);
        bundle.putInt("dataRes", dataRes);
        holdRecordFragment.setArguments(bundle);

        return holdRecordFragment;
    }
    private String market = "hk";

    // Only the first character of the name is converted, so names sharing an initial compare as
    // equal. An empty name is returned unchanged and is not passed to PinyinUtils.
    private String getPinyinHead(String symbolName) {
        if (symbolName.isEmpty()) return symbolName;
        return PinyinUtils.getPinYinHeadChar(symbolName.substring(0, 1));
    }

    // With an active sort order the list is sorted in place. With order 0 nothing is sorted, so
    // reQueryFromData reloads from the model to restore the server order that an earlier sort
    // overwrote.
    private void sortAndNotify(boolean reQueryFromData) {
        if (sortOrder != 0) {
            Collections.sort(holdInfos, (left, right) -> compareHoldInfo(left, right));
        } else {
            if (reQueryFromData) {
                loadHoldInfos();
            }
        }
        adapter.notifyDataChanged();
    }

    // The response is read synchronously from LiveData, so before the first load the list ends up
    // empty. The count event is posted even when the count is zero.
    private void loadHoldInfos() {
        holdInfos.clear();

        AccountAssetsResponse response = assetsModel.getAssetsLiveData().getValue();
        List<HoldInfo> infos = null;
        if (response != null) {
            infos = response.getHoldInfos();
        }
        if (infos != null && !infos.isEmpty()) {
            holdInfos.addAll(infos);
        }
        int size = holdInfos.size();
        SingleManager.getRxBus().post(new HoldCountEvent(size, market));
    }

    private void onAssetsChanged(AccountAssetsResponse assetsResponse) {
        updateView();
    }

    // Shows the loading view first. The later LiveData update reaches updateView, which replaces
    // it with the empty or success view.
    private void reloadData() {
        stateLayout.showLoadingView();
        assetsModel.refresh();
    }

    private void onAssetsStateChanged(Boolean visible) {
        adapter.setAmountVisible(visible);
    }

    // The interval waits 15 seconds before its first tick, so the immediate refresh is left to the
    // caller in onVisibleChange.
    private void startAutoRefresh() {
        //轮询
        Observable.interval(15, 15, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NextObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Stores the subscription as soon as it starts, so onVisibleChange can
                        // dispose it even before the first tick.
                        refreshDisposable = d;
                    }

                    @Override
                    public void onNext(Long l) {
                        super.onNext(l);
                            assetsModel.refresh();
                    }
                });
    }

    private void setListeners() {
        stateLayout.setOnReloadListener(this::reloadData);
        adapter.setOnHoldClickListener(new HoldRecordAdapter.OnHoldClickListener() {
            /**
             * clickPosition 1:订单详情 2:个股详情 3:条件单 4、5:下单 7:分享
             */
            @Override
            public void onClick(Object o, int clickPosition) {
                // Only HoldInfo payloads are handled. Any other object, or an unlisted
                // clickPosition, does nothing.
                if (o instanceof HoldInfo) {
                    HoldInfo holdInfo = (HoldInfo) o;

                    // Every branch except the order-detail one reuses this Stock, built from the
                    // holding's market and symbol.
                    Stock stock = Stock.newStock(holdInfo.getStockMarket(), holdInfo.getSymbol());
                    if (clickPosition == 2) {
                        //个股详情
                        StockDetailActivity.startActivity(mActivity, stock);
                    } else if (clickPosition == 4 || clickPosition == 5) {
                        //下单
                        int type = clickPosition == 4 ? 1 : 2;
                        // The order type passed on is 1 for position 4 and 2 for position 5.
                        if (mActivity instanceof TradeOrderActivity) {
                            //从交易页面进入详情页填买卖订单不退出买卖页面
                            ((TradeOrderActivity) mActivity).fillOrder(stock, type, null);
                        } else {
                            // Outside TradeOrderActivity, a new order screen is launched instead
                            // of filling the current one.
                            TradeOrderActivity.launcher.startOrder(mActivity, stock, type);
                        }
                    } else if (clickPosition == 7) {
                        //分享个股
                        ShareHoldStockDialog shareHoldStockDialog = new ShareHoldStockDialog();
                        shareHoldStockDialog.setHoldInfo(holdInfo);
                        shareHoldStockDialog.show(getContext());
                    } else if (clickPosition == 1) {
                        //详情
                        OrderDetailSimpleActivity.launcher.start(requireContext(), Stock.newStock(holdInfo.getStockMarket(), holdInfo.getSymbol()), holdInfo.getSymbolName());
                    }else if (clickPosition == 3){
                        // Builds a limit-order parameter set. Condition type "33" is used when the
                        // feature strategy supports it for this market, otherwise "43".
                        IFeatureStrategy featureStrategy = SingleManager.getFeatureStrategy();
                        OrderParams orderParams = new OrderParams();
                        orderParams.setMarket(stock.getMarket());
                        orderParams.setCode(stock.getCode());
                        orderParams.setOrderType("LMT");
                        OrderParams.Condition orderParamsCondition = new OrderParams.Condition();
                        if (featureStrategy.isSupportConditionOrder(stock.getMarket(), "33")){
                            orderParamsCondition.setConditionType("33");
                        }else{
                            orderParamsCondition.setConditionType("43");
                        }
                        orderParams.setCondition(orderParamsCondition);
                        //条件单
                        TradeOrderActivity.launcher.startOrderWithParams(requireContext(), stock, 0, orderParams);
                    }
                }
            }
        });
    }

    // Numeric fields are turned into strings and parsed back as Double, with a null holding or
    // value counting as 0.0. With sortOrder 2 the result is ascending; with any other order it is
    // negated to give descending. For example, market values 100 and 250 give -1, which sortOrder
    // 1 turns into 1, so 250 comes first. A sortType outside 1 to 5 compares "0.0" with "0.0" and
    // returns 0.
    private int compareHoldInfo(HoldInfo left, HoldInfo right) {
        try {
            String leftTmp = "0.0";
            String rightTmp = "0.0";
            if (sortType == 2) {
                leftTmp = left != null && left.getAbsMarketValueLocal() != null ? String.valueOf(left.getAbsMarketValueLocal()) : "0.0";
                rightTmp = right != null && right.getAbsMarketValueLocal() != null ? String.valueOf(right.getAbsMarketValueLocal()) : "0.0";
            } else if (sortType == 1) {
                leftTmp = left != null && left.getHoldingBalance() != null ? String.valueOf(left.getHoldingBalance()) : "0.0";
                rightTmp = right != null && right.getHoldingBalance() != null ? String.valueOf(right.getHoldingBalance()) : "0.0";
            } else if (sortType == 3) {
                leftTmp = left != null && left.getTodayProfitLocal() != null ? String.valueOf(left.getTodayProfitLocal()) : "0.0";
                rightTmp = right != null && right.getTodayProfitLocal() != null ? String.valueOf(right.getTodayProfitLocal()) : "0.0";
            } else if (sortType == 4) {
                leftTmp = left != null && left.getCostPrice() != null ? String.valueOf(left.getCostPrice()) : "0.0";
                rightTmp = right != null && right.getCostPrice() != null ? String.valueOf(right.getCostPrice()) : "0.0";
            } else if (sortType == 5) {

                // If either side has no name, a named left side returns 1 and a named right side
                // returns -1, so unnamed entries sort first. Two unnamed entries are equal.
                if (left == null || left.getSymbolName() == null || right == null || right.getSymbolName() == null) {
                    return left != null && left.getSymbolName() != null ? 1 : (right != null && right.getSymbolName() != null ? -1 : 0);
                } else if (sortOrder == 1) {
                    // For names, sortOrder 1 compares the pinyin initials in natural order. Any
                    // other order reverses them.
                    return getPinyinHead(left.getSymbolName()).compareTo(getPinyinHead(right.getSymbolName()));
                } else {
                    return getPinyinHead(right.getSymbolName()).compareTo(getPinyinHead(left.getSymbolName()));
                }
            }

            int result = Double.valueOf(leftTmp).compareTo(Double.valueOf(rightTmp));

            return sortOrder != 2 ? -result : result;
        } catch (Exception e) {
            // Any parsing or conversion failure is logged and the pair is treated as equal rather
            // than aborting the sort.
            YXLog.e(TAG, e);
        }

        return 0;
    }

    // Reloads from the model and keeps the current sort without reloading again, then chooses the
    // empty or success view from the final size.
    private void updateView() {
        loadHoldInfos();
        sortAndNotify(false);
        if (holdInfos.size() == 0) {
            stateLayout.showEmptyView();
        } else {
            stateLayout.showSuccessView();
        }
    }

    @Override
    public void onMarketChanged(String market) {
        // The stateLayout check skips the UI reset when the view has not been created yet. The
        // zero count is posted under the old market so listeners clear that market's figure.
        if (!this.market.equals(market) && stateLayout != null) {
            //切换市场，先清空数据
            SingleManager.getRxBus().post(new HoldCountEvent(0, this.market));
            stateLayout.showEmptyView();
        }
        this.market = market;
        // Writing the new market back into the arguments lets a recreated fragment restore it
        // through getBundleData.
        if (getArguments() != null) {
            getArguments().putString("key_market", this.market);
        }
        // The model can be null before onCreate. In that case only the field and arguments change,
        // and onCreate later passes the stored market to the model.
        if (assetsModel != null) {
            assetsModel.setMarket(market);
            assetsModel.refresh();
        }
    }

    @Override
    protected void getBundleData() {
        super.getBundleData();
        Bundle args = getArguments();
        if (args != null) {
            this.market = args.getString("key_market", "hk");
            // The default is 0 here although the field starts at DATA_RES_CLOUD. Arguments without
            // "dataRes" therefore select the cached-render path.
            this.dataRes = args.getInt("dataRes", 0);
            this.offset = args.getInt("offset", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hold_trade;
    }

    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        stateLayout = view.findViewById(R.id.layout_state);
        TextView tvEmpty = stateLayout.getEmptyView().findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.hold_empty);
        ResourceUtils.setTextDrawable(mActivity, tvEmpty, R.drawable.ic_empty_hold, UIUtil.dip2px(60), UIUtil.dip2px(60));

        TextView nameTv = view.findViewById(R.id.name_tv);

        titleContainer = view.findViewById(R.id.title_container);
        titleContainer.addExternalView(nameTv);
        titleContainer.registerListener();
        titleContainer.setChangeListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerViewUtils.applyDefaultStyle(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HoldRecordAdapter(mActivity, holdInfos);
        // assetsStateModel is created in onCreate, which runs before the view is built, so it is
        // already set here.
        adapter.setAmountVisible(assetsStateModel.getStateLiveData().getValue());
        recyclerView.setAdapter(adapter);
        setListeners();
        // On first display, refreshData either starts a network load or renders whatever the
        // shared model already holds.
        refreshData();
        // The force-sell notice is shown only for the "hk" market and only when the current user
        // account passes the daily-margin check.
        boolean isAccountSupportForceSellRecord = "hk".equalsIgnoreCase(market) && SingleManager.getUserInfo().currentIsHKDailyMarginAccount();
        view.findViewById(R.id.tv_alert_force).setVisibility(isAccountSupportForceSellRecord ? View.VISIBLE : View.GONE);

        // The today-profit column is hidden for crypto markets.
        view.findViewById(R.id.tv_today_profit).setVisibility(StockUtils.isCryptosMarket(market) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both ViewModels are scoped to the activity, so other fragments in the same activity
        // share their data and refreshes.
        assetsModel = new ViewModelProvider(requireActivity()).get(AssetsModel.class);
        assetsModel.setMarket(market);
        assetsStateModel = new ViewModelProvider(requireActivity()).get(AssetsStateModel.class);

        // Amount visibility is observed with the fragment as owner, and it reaches the adapter
        // created in initBaseView.
        assetsStateModel.getStateLiveData().observe(this, this::onAssetsStateChanged);
    }

    @Override
    public void onStateChanged(int sortType, int sortOrder) {
        switch (sortType) {
            case 0:
                this.sortType = 2;
                this.sortOrder = sortOrder;
                break;
            case 1:
                this.sortType = 4;
                this.sortOrder = sortOrder;
                break;
            case 2:
                this.sortType = 3;
                this.sortOrder = sortOrder;
                break;
            case 3:
                this.sortType = 1;
                this.sortOrder = sortOrder;
                break;
            case 4:
                this.sortType = 5;
                this.sortOrder = sortOrder;
                break;
        }
        // Passing true means a reset to order 0 reloads the unsorted server order.
        sortAndNotify(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observing with the view lifecycle ties this observer to the view's lifetime. LiveData
        // also delivers any value it already holds, which triggers an immediate render.
        assetsModel.getAssetsLiveData().observe(getViewLifecycleOwner(), this::onAssetsChanged);
    }

    @Override
    protected void onVisibleChange(boolean visible) {
        super.onVisibleChange(visible);
        // Becoming visible refreshes at once and starts polling. Becoming hidden stops polling by
        // disposing the stored subscription.
        if (visible) {
            assetsModel.refresh();
            startAutoRefresh();
        }else{
            if (refreshDisposable != null){
                refreshDisposable.dispose();
            }
        }
    }

    @Override
    public void refreshData() {
        if (dataRes != 0) {
            assetsModel.refresh();
        } else {
            updateView();
        }
    }
}
