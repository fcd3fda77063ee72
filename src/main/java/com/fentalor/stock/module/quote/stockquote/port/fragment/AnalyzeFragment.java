/*
 * Builds the analysis tab of a stock detail screen out of optional sections, each inflated from a
 * ViewStub only when StockFeatureCheck allows it for the current stock. The sections are broker
 * tabs, Hong Kong short-selling ratio or US short-selling records, Stock Connect holdings with a
 * change list, a chip view and company valuation. The StockDetailViewModel is shared with the
 * nearest StockDetailFragment ancestor and supplies the stock for every request. The three chart
 * sections page their data: the last response is kept as a cursor, and each chart's onLoadMore
 * asks for the next page. Every load disposes its previous request, and most result handlers
 * finish by calling updateEmptyView, which shows a placeholder when no section is visible.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.api.response.GGTHoldChangeResponse;
import com.fentalor.stock.module.quote.api.response.GGTHoldRatioResponse;
import com.fentalor.stock.module.quote.api.response.SellingRatioResponse;
import com.fentalor.stock.module.quote.stockquote.EconomicActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.GGTHoldChangeAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;
import com.fentalor.stock.module.quote.stockquote.views.StockChipView;
import com.fentalor.stock.module.quote.view.CompanyValuationView;
import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.module.quote.view.economic.UsSellingEconomicView;
import com.fentalor.stock.module.quote.view.economic.adapter.SellingRatioCrossView;
import com.fentalor.stock.module.quote.view.economic.adapter.UsSellingRatioCrossView;
import com.fentalor.stock.module.quote.view.economic.KLinePoint;
import com.fentalor.stock.module.quote.view.kline_chart.KLineUtil;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;

import chart.GgtChartHelper;
import chart.UsSellingChartHelper;
import chart.SellingChartHelper;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

import observer.ApiObserver;

import feature.StockFeatureCheck;

/**
 * 详情页 分析
 */
public class AnalyzeFragment extends BaseFragment {
    /**
     * Scoped to the StockDetailFragment ancestor when one exists, so this tab reads the same stock
     * and LiveData as its parent; otherwise it is scoped to this fragment.
     */
    private StockDetailViewModel viewModel;
    /**
     * Root container of all sections; its divider drawable is set at init and set again on every
     * skin change.
     */
    private LinearLayout contentLayout;
    /**
     * Stays null until the broker stub is inflated; openEconomicActivity reads its checked id to
     * choose the start tab.
     */
    private RadioGroup economicRadioGroup;
    // 港美股经纪
    private View brokerView;
    // 经纪多空
    private EconomicBuySellFragment buySellFragment;
    /**
     * One loader serves every request in this fragment: valuation, both short-selling feeds, and
     * the two Stock Connect feeds.
     */
    private final NewsHttpLoader httpLoader = new NewsHttpLoader();

    // 港股通持股
    private GgtChartHelper ggtHelper;
    // 沽空比率
    private SellingChartHelper sellingHelper;
    // 美股 做空记录
    private UsSellingChartHelper usSellingHelper ;
    /**
     * Wraps the holding-change list; hidden when that list fails to load or comes back empty.
     */
    private View ggtGroupList;
    // 港股通
    private EconomicView ggtHoldChart;
    private StateLayout ggtState;
    private RecyclerView ggtRecyclerView;
    private GGTHoldChangeAdapter ggtAdapter;
    /**
     * Last US short-selling page received. Null means the next load fetches the first page, and
     * only a first page decides visibility and state.
     */
    private SellingRatioResponse usSellingRatio;
    private UsSellingEconomicView usSellingChart;
    private View usSellingRatioView;
    private StateLayout usSellingState;
    /**
     * Current US short-selling request, disposed before a new one starts so only one is in flight.
     */
    private Disposable usSellingDisposable;


    // 空仓占比
    private EconomicView sellingRatioChart;
    private View sellingRatioView;
    private StateLayout sellingRatioState;

    // 公司估值
    private CompanyValuationView companyValuationView;
    private View valuationView;
    private StateLayout valuationState;
    private TextView currentValuationView;
    private TextView historyMeanView;
    private TextView valuationRationalView;
    private TextView updateTimeView;

    /**
     * Only an inflate listener is registered on this stub; this class never calls inflate on it,
     * so chipView stays null until something else inflates the stub.
     */
    private ViewStub chipStub;
    private StockChipView chipView;
    /**
     * Current hold-ratio request; disposed before each new page request.
     */
    private Disposable ggtRatioDisposable;
    /**
     * Last hold-ratio page received. Its next-page ref is the cursor for the following request,
     * and null restarts from the first page.
     */
    private GGTHoldRatioResponse ggtHoldRatio;
    /**
     * Current short-selling ratio request; disposed before a new one starts.
     */
    private Disposable sellingRatioDisposable;
    /**
     * Last short-selling page received. It serves as the paging cursor and as the first-page
     * marker, the same way ggtHoldRatio does.
     */
    private SellingRatioResponse sellingRatio;
    /**
     * Inflated lazily from stub_empty the first time updateEmptyView finds every section hidden,
     * then only toggled after that.
     */
    private View emptyView;
    /**
     * Either "pe", "pb" or "ps", chosen by the valuation radio group. It is sent as the request
     * metric, and its upper-case form such as "PE" fills the labels.
     */
    private String valuationMetric = "pe";
    private Disposable valuationDisposable;

    /**
     * Layout whose stubs the init methods below inflate.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_analyze;
    }

    /**
     * Resolves the view model first, because every init method reads viewModel.stock to decide
     * whether its section applies.
     */
    @Override
    protected void initBaseView(View parentView) {
        super.initBaseView(parentView);
        // Walks up from this fragment through its parents and stops at the first
        // StockDetailFragment. If none is found, the loop runs past the root and ends with null.
        Fragment parentFragment = this;
        while (parentFragment != null) {
            parentFragment = parentFragment.getParentFragment();
            if (parentFragment instanceof StockDetailFragment) {
                break;
            }
        }
        // A null result from the walk falls back to this fragment as the scope owner.
        viewModel = new ViewModelProvider(parentFragment == null ? this : parentFragment).get(StockDetailViewModel.class);
        // Observed with the fragment's own lifecycle, so pager state changes keep reaching the
        // buy-sell child while this fragment lives.
        viewModel.getViewPagerState().observe(this, this::onViewPagerStateChanged);
        // A level change re-runs initBrokerView, so the broker section can appear later once the
        // stock or user level permits it.
        viewModel.getLevelLiveData().observe(this, levelObserver);

        contentLayout = parentView.findViewById(R.id.content_layout);
        contentLayout.setDividerDrawable(ResourceUtils.getDrawable(R.drawable.divider_analyze));
        // 初始化 港美股经纪 视图
        initBrokerView(parentView);
        // Short-selling sections are exclusive: Hong Kong stocks get the ratio chart, US stocks
        // get the records chart, and any other market gets neither.
        if (viewModel.stock.isHKStock()) {
            // 初始化 港股沽空 视图
            initSellingRatioView(parentView);
        } else if (viewModel.stock.isUSStock()) {
            // 美股做空记录
            initUsSellingView(parentView);
        }
        // 初始化 港股通 视图
        initGgtView(parentView);
        // 初始化 筹码 视图
        initChipView(parentView);

        // 初始化 公司估值 视图
        initValuationView(parentView);

        // Starts the first Stock Connect requests. It returns at once when initGgtView did not
        // inflate the section, because ggtHoldChart is still null then.
        loadGgtRatioChange();
    }

    /**
     * Fetches the divider drawable again so it follows the new light or dark theme.
     */
    @Override
    protected void onSkinChanged(boolean isDark) {
        // 分割线
        contentLayout.setDividerDrawable(ResourceUtils.getDrawable(R.drawable.divider_analyze));
    }

    /**
     * Passes each pager state to the buy-sell child. When the state is 0 and that child is
     * visible, it also makes the child reload.
     */
    private void onViewPagerStateChanged(Integer state) {
        if (buySellFragment != null) {
            buySellFragment.viewPagerState = state;
        }
        if (state == 0) {
            if (buySellFragment != null && buySellFragment.isVisible()) {
                buySellFragment.loadData();
            }
        }
    }

    /**
     * The buy-sell child only exists after broker tab 0 has been shown, so the forward is skipped
     * before that.
     */
    @Override
    protected void onVisibleChange(boolean isVisibleToUser) {
        super.onVisibleChange(isVisibleToUser);
        if (buySellFragment!=null){
            buySellFragment.onVisibleChange(isVisibleToUser);
        }
    }

    /**
     * 港美股经纪
     */
    private void initBrokerView(View parentView) {
        // Returns on a missing root view, on an unsupported stock, or on an absent stub. A
        // ViewStub leaves its parent once inflated, so the stub check keeps repeat calls from the
        // level observer from inflating twice.
        if (parentView == null) {
            return;
        }
        Stock data = viewModel.stock;
        if (!StockFeatureCheck.supportsBroker(data)) {
            return;
        }
        ViewStub stub_broker = parentView.findViewById(R.id.stub_broker);
        if (stub_broker == null) {
            return;
        }

        brokerView = stub_broker.inflate();
        View ivEconomicTip = brokerView.findViewById(R.id.economic_tv);
        ivEconomicTip.setOnClickListener(this::showEconomicTip);
        View arrow = brokerView.findViewById(R.id.arrow_economic);
        arrow.setOnClickListener(v -> openEconomicActivity(data, v));
        economicRadioGroup = brokerView.findViewById(R.id.economic_radio_group);
        economicRadioGroup.setOnCheckedChangeListener(this::onEconomicTabChecked);
        // Shows the buy-sell tab first. The empty-view check runs after it because brokerView is
        // now visible.
        showEconomicTab(0);
        updateEmptyView();
    }

    /**
     * Uses the same mapping as onEconomicTabChecked: radio_buy_sell opens tab 0 and any other
     * checked id opens tab 1.
     */
    private void openEconomicActivity(Stock data, View v) {
        // 跳转全览
        int tab = 0;
        if (economicRadioGroup.getCheckedRadioButtonId() == R.id.radio_buy_sell) {
            tab = 0;
        } else {
            tab = 1;
        }
        EconomicActivity.start(mActivity, data, tab);
    }

    private void showEconomicTip(View view) {
        showEconomicTipDialog();
    }

    /**
     * Makes the tip dialog span the screen minus a 32dp margin on each side. At density 3 on a
     * 1080px-wide screen that is 1080 - 96*2 = 888px. It returns quietly if the dialog or its
     * window is null.
     */
    private void showEconomicTipDialog() {
        YXDialog yxDialog = Tip.createDialog(mActivity, R.layout.economic_tip_dialog, true);
        if (yxDialog == null) {
            return;
        }
        Window window = yxDialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = UIUtil.getWindowScreenWidth(mActivity) - UIUtil.dip2px(32.0F) * 2;
        window.setAttributes(layoutParams);
        View iKnow = yxDialog.getView(R.id.i_know_tv);
        iKnow.setOnClickListener(v -> yxDialog.dismiss());
    }

    /**
     * Maps the checked radio button to a tab index. Any id other than radio_buy_sell selects tab
     * 1.
     */
    private void onEconomicTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_buy_sell) {
            showEconomicTab(0);
        } else {
            showEconomicTab(1);
        }
    }

    /**
     * Hides every fragment in the child manager first, then shows the fragment for this tab, so
     * only one economic page is visible at a time. A page is created and added to R.id.content
     * only when its tag is not found yet, so each page is created once per child manager.
     */
    private void showEconomicTab(int type) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // 隐藏已经添加的页面
        List<Fragment> fragments = childFragmentManager.getFragments();
        for (Fragment childFragment : fragments) {
            fragmentTransaction.hide(childFragment);
        }
        // 查找是否已经添加这个页面
        String tag = getEconomicTabTag(type);
        Fragment fragment = childFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentTransaction.show(fragment);
        } else {
            fragment = createEconomicFragment(type);
            fragmentTransaction.add(R.id.content, fragment, tag);
        }
        // Runs synchronously, so the fragment exists in the manager right after this call. It also
        // does not throw if state has already been saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * The stock goes into the bundle under "KEY_STOCK" for both pages. Only the buy-sell page is
     * kept in a field, because pager state and visibility are forwarded to it.
     */
    private Fragment createEconomicFragment(int type) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_STOCK", viewModel.stock);
        switch (type) {
            case 0:
                buySellFragment = (EconomicBuySellFragment) new EconomicBuySellFragment().initialization(bundle);
                return buySellFragment;
            default:
                return new EconomicPercentFragment().initialization(bundle);
        }
    }

    /**
     * Type 0 and every other type map to two fixed tags. showEconomicTab uses these tags to find
     * pages that were already added.
     */
    private String getEconomicTabTag(int type) {
        switch (type) {
            case 0:
                return "economic_buy_sell";
            default:
                return "economic_percent";
        }
    }

    /**
     * 港股通
     */
    private void initGgtView(View parentView) {
        if (!StockFeatureCheck.supportsGgtHold(viewModel.stock)) {
            return;
        }
        ViewStub stub_ggt = parentView.findViewById(R.id.stub_ggt);
        if (stub_ggt == null) {
            return;
        }
        View ggtView = stub_ggt.inflate();
        View ivHoldTip = ggtView.findViewById(R.id.ggt_hold_title);
        ivHoldTip.setOnClickListener(this::showGgtHoldTip);

        ggtGroupList = ggtView.findViewById(R.id.ggt_group_list);
        ggtHoldChart = ggtView.findViewById(R.id.ggt_hold_chart);
        ggtState = ggtView.findViewById(R.id.ggt_state_chart);
        ggtState.setOnReloadListener(this::reloadGgt);
        ggtHelper = new GgtChartHelper(ggtHoldChart);

        EconomicCrossView crossView = ggtView.findViewById(R.id.ggt_hold_cross);
        ggtHoldChart.clear();
        ggtHoldChart.setStock(viewModel.stock);
        ggtHoldChart.setAutoHideCrossLine(true);
        ggtHoldChart.setHardwareAccelerationEnabled(false);
        ggtHoldChart.setTextHeight(KLineUtil.dip2px(20.0F));
        ggtHoldChart.setOnKLineListener(new EconomicView.OnKLineListener() {
            @Override
            public void onLoadMore(int count, int size, final int from, final boolean direction) {
                // Pages only while the chart reports 20 or fewer items and the last response says
                // more exist. For example, size 15 with hasMore fetches the next page using the
                // stored ref, while size 25 fetches nothing.
                if (size <= 20) {
                    if (ggtHoldRatio != null && ggtHoldRatio.isHasMore()) {
                        loadGgtHoldRatio();
                    }
                }
            }

            @Override
            public void onCrossChanged(int type, KLinePoint point, KLinePoint preKline, boolean direction) {
                // A null point means the cross line went away, so the popup is hidden.
                if (point == null) {
                    crossView.setVisibility(View.GONE);
                } else {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) crossView.getLayoutParams();
                    // -1 clears a ConstraintLayout constraint. When direction is true the popup
                    // pins to the chart's end edge, otherwise to its start edge, and the opposite
                    // constraint is always cleared so the two never conflict.
                    if (direction) {
                        layoutParams.startToStart = -1;
                        layoutParams.endToEnd = ggtHoldChart.getId();
                    } else {
                        layoutParams.endToEnd = -1;
                        layoutParams.startToStart = ggtHoldChart.getId();
                    }
                    crossView.setLayoutParams(layoutParams);
                    crossView.setVisibility(View.VISIBLE);
                    crossView.setCrossData(point);
                }
            }
        });

        // Its height is set later in loadGgtRatioChange to 35dp per row, so the list is sized to
        // hold every row.
        ggtRecyclerView = ggtView.findViewById(R.id.ggt_recycler_view);
        ggtRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        ggtAdapter = new GGTHoldChangeAdapter(mActivity);
        ggtRecyclerView.setAdapter(ggtAdapter);
    }

    /**
     * Opens a dialog with the Stock Connect holding explanation aligned to the start edge, plus an
     * acknowledge button.
     */
    private void showGgtHoldTip(View v) {
        YXDialog dialog = YXDialog.newBuilder(mActivity)
                .title("")
                .content(getString(R.string.ggt_hold_msg))
                .confirmText(getText(R.string.i_know))
                .cancelText("")
                .contentGravity(Gravity.START)
                .build();
        dialog.show();
    }

    /**
     * 初始化 沽空比率 视图
     */
    private void initSellingRatioView(View parentView) {
        if (!StockFeatureCheck.supportsSellingRatio(viewModel.stock)) {
            return;
        }
        ViewStub stub_selling_ratio = parentView.findViewById(R.id.stub_selling_ratio);
        if (stub_selling_ratio == null) {
            return;
        }
        sellingRatioView = stub_selling_ratio.inflate();
        View ivHoldTip = sellingRatioView.findViewById(R.id.selling_ratio_title);
        ivHoldTip.setOnClickListener(this::showShortSellingTip);

        sellingRatioChart = sellingRatioView.findViewById(R.id.selling_ratio_chart);
        sellingRatioState = sellingRatioView.findViewById(R.id.selling_ratio_state);
        SellingRatioCrossView crossView = sellingRatioView.findViewById(R.id.selling_ratio_cross);
        sellingHelper = new SellingChartHelper(sellingRatioChart);
        sellingRatioState.setOnReloadListener(this::reloadSellingRatio);
        sellingRatioChart.clear();
        sellingRatioChart.setStock(viewModel.stock);
        sellingRatioChart.setAutoHideCrossLine(true);
        sellingRatioChart.setHardwareAccelerationEnabled(false);
        sellingRatioChart.setTextHeight(KLineUtil.dip2px(20.0F));
        sellingRatioChart.setOnKLineListener(new EconomicView.OnKLineListener() {
            @Override
            public void onLoadMore(int count, int size, final int from, final boolean direction) {
                // Asks for another page only when the chart holds 20 or fewer items and the last
                // page reported more.
                if (size <= 20) {
                    if (sellingRatio != null && sellingRatio.isHasMore()) {
                        loadSellingRatio();
                    }
                }
            }

            @Override
            public void onCrossChanged(int type, KLinePoint point, KLinePoint preKline, boolean direction) {
                if (point == null) {
                    crossView.setVisibility(View.GONE);
                } else {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) crossView.getLayoutParams();
                    // Moves the cross popup to the chart's end edge or start edge according to
                    // direction, and clears the other constraint with -1.
                    if (direction) {
                        layoutParams.startToStart = -1;
                        layoutParams.endToEnd = sellingRatioChart.getId();
                    } else {
                        layoutParams.endToEnd = -1;
                        layoutParams.startToStart = sellingRatioChart.getId();
                    }
                    crossView.setLayoutParams(layoutParams);
                    crossView.setVisibility(View.VISIBLE);
                    crossView.setCrossData(point);
                }
            }
        });
        loadSellingRatio();

    }

    /**
     * Opens a dialog with the Hong Kong short-selling explanation and an acknowledge button.
     */
    private void showShortSellingTip(View v) {
        YXDialog dialog = YXDialog.newBuilder(mActivity)
                .title("")
                .content(getString(R.string.short_selling_msg))
                .confirmText(getText(R.string.i_know))
                .cancelText("")
                .contentGravity(Gravity.START)
                .build();
        dialog.show();
    }

    /**
     * 初始化 美股做空 视图
     */
    private void initUsSellingView(View parentView) {
        if (!StockFeatureCheck.supportsUsSelling(viewModel.stock)) {
            return;
        }
        ViewStub stub_selling_ratio = parentView.findViewById(R.id.us_stub_selling_ratio);
        if (stub_selling_ratio == null) {
            return;
        }
        usSellingRatioView = stub_selling_ratio.inflate();
        View ivHoldTip = usSellingRatioView.findViewById(R.id.selling_ratio_title);
        ivHoldTip.setOnClickListener(this::showSellingCountTip);

        usSellingChart = usSellingRatioView.findViewById(R.id.selling_ratio_chart);
        usSellingState = usSellingRatioView.findViewById(R.id.selling_ratio_state);
        UsSellingRatioCrossView crossView = usSellingRatioView.findViewById(R.id.selling_ratio_cross);
        usSellingHelper = new UsSellingChartHelper(usSellingChart);
        usSellingState.setOnReloadListener(this::reloadUsSellingRatio);
        usSellingChart.clear();
        usSellingChart.setStock(viewModel.stock);
        usSellingChart.setAutoHideCrossLine(true);
        usSellingChart.setHardwareAccelerationEnabled(false);
        usSellingChart.setTextHeight(KLineUtil.dip2px(20.0F));
        // Uses the US listener type, but its paging and cross-popup rules are the same as in the
        // Hong Kong section.
        usSellingChart.setOnKLineListener(new UsSellingEconomicView.OnUsKLineListener() {
            @Override
            public void onLoadMore(int count, int size, final int from, final boolean direction) {
                if (size <= 20) {
                    if (usSellingRatio != null && usSellingRatio.isHasMore()) {
                        loadUsSellingRatio();
                    }
                }
            }

            @Override
            public void onCrossChanged(int type, KLinePoint point, KLinePoint preKline, boolean direction) {
                if (point == null) {
                    crossView.setVisibility(View.GONE);
                } else {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) crossView.getLayoutParams();
                    if (direction) {
                        layoutParams.startToStart = -1;
                        layoutParams.endToEnd = usSellingChart.getId();
                    } else {
                        layoutParams.endToEnd = -1;
                        layoutParams.startToStart = usSellingChart.getId();
                    }
                    crossView.setLayoutParams(layoutParams);
                    crossView.setVisibility(View.VISIBLE);
                    crossView.setCrossData(point);
                }
            }
        });
        loadUsSellingRatio();

    }

    /**
     * Unlike the other tips, this dialog has a title: the daily short-selling count label.
     */
    private void showSellingCountTip(View v) {
        YXDialog dialog = YXDialog.newBuilder(mActivity)
                .title(getString(R.string.day_selling_count))
                .content(getString(R.string.us_short_selling_msg))
                .confirmText(getText(R.string.i_know))
                .cancelText("")
                .contentGravity(Gravity.START)
                .build();
        dialog.show();
    }

    /**
     * 初始化 筹码 视图
     */
    private void initChipView(View parentView) {
        chipStub = parentView.findViewById(R.id.stub_chip);
        if (chipStub == null) {
            return;
        }
        chipStub.setOnInflateListener(this::onChipInflated);
    }

    /**
     * The cast requires the stub layout's root view to be a StockChipView.
     */
    private void onChipInflated(ViewStub viewStub, View inflated) {
        // 筹码
        chipView = (StockChipView) inflated;
    }

    /**
     * 初始化 公司估值 视图
     */
    private void initValuationView(View parentView) {
        if (parentView == null) {
            return;
        }

        if (!StockFeatureCheck.supportsValuation(viewModel.stock)) {
            return;
        }
        ViewStub stub_valuation = parentView.findViewById(R.id.stub_valuation);
        if (stub_valuation == null) {
            return;
        }
        valuationView = stub_valuation.inflate();
        // 什么是公司估值
        View companyValuationTv = valuationView.findViewById(R.id.company_valuation_tv);
        companyValuationTv.setOnClickListener(this::showValuationDialog);
        valuationState = valuationView.findViewById(R.id.valuation_state_layout);
        valuationState.setOnReloadListener(this::refreshValuation);
        companyValuationView = valuationView.findViewById(R.id.valuation_view);

        TextView valuationLabelTv = valuationView.findViewById(R.id.tv_currency_valuation_label);
        valuationLabelTv.setText(ResourceUtils.getString(R.string.current_valuation,
                valuationMetric.toUpperCase()));

        TextView valuationTipTv = valuationView.findViewById(R.id.tv_history_mean_tips);
        valuationTipTv.setText(ResourceUtils.getString(R.string.history_mean_tips,
                valuationMetric.toUpperCase(), valuationMetric.toUpperCase()));


        RadioGroup radioGroup = valuationView.findViewById(R.id.valuation_radio_group);
        // The label views are passed into the listener so a metric change can rewrite them without
        // keeping them in fields.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            onValuationMetricChanged(valuationLabelTv, valuationTipTv, group, checkedId);
        });
        currentValuationView = valuationView.findViewById(R.id.tv_currency_valuation);
        historyMeanView = valuationView.findViewById(R.id.tv_history_mean);
        updateTimeView = valuationView.findViewById(R.id.tv_update_time);
        valuationRationalView = valuationView.findViewById(R.id.tv_valuation_rational_value);
        loadValuation();
    }

    /**
     * An unknown checked id keeps the previous metric, but the labels are still rewritten and the
     * data is still reloaded.
     */
    private void onValuationMetricChanged(TextView currencyValuationLabel,
                                          TextView historyMeanTips,
                                          RadioGroup group,
                                          int checkedId) {
        if (checkedId == R.id.valuation_radio_pe) {
            valuationMetric = "pe";
        } else if (checkedId == R.id.valuation_radio_pb) {
            valuationMetric = "pb";
        } else if (checkedId == R.id.valuation_radio_ps) {
            valuationMetric = "ps";
        }
        currencyValuationLabel.setText(ResourceUtils.getString(R.string.current_valuation, valuationMetric.toUpperCase()));
        historyMeanTips.setText(ResourceUtils.getString(R.string.history_mean_tips, valuationMetric.toUpperCase(),
                valuationMetric.toUpperCase()));
        loadValuation();
    }

    /**
     * Shows the valuation explanation dialog; its confirm button dismisses it.
     */
    private void showValuationDialog(View v) {
        YXDialog dialog = Tip.createDialog(mActivity, R.layout.dialog_company_valuation, false);
        View tvConfirm = dialog.getView(R.id.tv_confirm);
        tvConfirm.setOnClickListener(v1 -> dismissValuationDialog(dialog, v1));
        dialog.show();
    }

    /**
     * Dismisses only the dialog it is given; the clicked view plays no part.
     */
    private static void dismissValuationDialog(YXDialog dialog, View v) {
        dialog.dismiss();
    }

    // 观察 用户等级，用于更新经纪视图
    private final Observer levelObserver = integer -> onLevelChanged((Integer) integer);

    /**
     * The level value itself is not used. getView() is null once the view is gone, and
     * initBrokerView then returns at once.
     */
    private void onLevelChanged(Integer integer) {
        initBrokerView(getView());
    }

    /**
     * Clearing first nulls the cursor, so the load that follows starts from page one and decides
     * the section state again.
     */
    private void reloadGgt() {
        clearGgtHoldChart();
        loadGgtHoldRatio();
    }

    /**
     * 清空港股通图表
     */
    private void clearGgtHoldChart() {
        if (ggtHoldChart != null) {
            ggtHoldChart.clear();
        }
        this.ggtHoldRatio = null;
    }

    /**
     * Clears and refetches from the first page, just like reloadGgt.
     */
    private void reloadSellingRatio() {
        clearSellingRatioChart();
        loadSellingRatio();
    }

    /**
     * 清空沽空比率
     */
    private void clearSellingRatioChart() {
        if (sellingRatioChart != null) {
            sellingRatioChart.clear();
        }
        this.sellingRatio = null;
    }

    /**
     * 刷新 公司估值 数据
     */
    private void refreshValuation() {
        loadValuation();
    }

    /**
     * Clears and refetches the US chart from its first page.
     */
    private void reloadUsSellingRatio() {
        clearUsSellingChart();
        loadUsSellingRatio();
    }

    /**
     * 清空 美股做空 图标
     */
    private void clearUsSellingChart() {
        if (usSellingChart != null) {
            usSellingChart.clear();
        }
        this.usSellingRatio = null;
    }


    /**
     * 加载 公司估值
     */
    private void loadValuation() {
        Stock data = viewModel.stock;
        if (!StockFeatureCheck.supportsValuation(data)) {
            return;
        }
        if (valuationDisposable != null && !valuationDisposable.isDisposed()) {
            valuationDisposable.dispose();
        }
        httpLoader.getValuationData(data.getMarket(), data.getCode(), valuationMetric)
                .compose(bindToLifecycle())
                .subscribe(new NextObserver() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        valuationState.showEmptyView();
                        updateEmptyView();
                    }

                    @Override
                    public void onNext(Object value) {
                        super.onNext(value);
                        BaseResponse<ValuationResponse> baseResponse = (BaseResponse<ValuationResponse>) value;
                        // Only a non-empty list fills the text fields. The first entry gives the
                        // current value and the historical mean, and the last entry gives the
                        // band, written as stdDown~stdUp.
                        if (baseResponse.isSuccess()) {
                            if (baseResponse.getData() != null
                                    && baseResponse.getData().getBeanList() != null
                                    && !baseResponse.getData().getBeanList().isEmpty()) {
                                valuationState.showSuccessView();
                                ValuationResponse.ListBean first = baseResponse.getData().getBeanList().get(0);
                                // 当前估值
                                currentValuationView.setText(Utils.reBuildNum(2, first.getValue()));
                                // 历史平均
                                historyMeanView.setText(Utils.reBuildNum(2, first.getMean()));

                                // 合理估值区间
                                ValuationResponse.ListBean last = baseResponse.getData().getBeanList().get(baseResponse.getData().getBeanList().size() - 1);
                                valuationRationalView.setText(Utils.reBuildNum(2, last.getStdDown())
                                        + "~" + Utils.reBuildNum(2, last.getStdUp()));
                                // The update time is turned into a string and read as
                                // yyyyMMddHHmmssSSS. It is rewritten as yyyy/MM/dd HH:mm, so
                                // seconds and milliseconds are dropped.
                                updateTimeView.setText(ResourceUtils.getString(R.string.update_date,
                                        DateUtil.changeDateFormat(baseResponse.getData().getUpdateTime() + "",
                                                "yyyyMMddHHmmssSSS", "yyyy/MM/dd HH:mm")));
                            } else {
                                valuationState.showEmptyView();
                            }
                            // 图表
                            companyValuationView.setValuationData(baseResponse.getData());
                        } else {
                            valuationState.showErrorView();
                        }
                        // valuationView is never hidden in this class, so once inflated it always
                        // counts as visible here.
                        updateEmptyView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        valuationDisposable = d;
                    }
                });
    }

    /**
     * 加载 美股做空 数据
     */
    private void loadUsSellingRatio() {
        if (usSellingChart == null) {
            return;
        }
        if (usSellingDisposable != null && !usSellingDisposable.isDisposed()) {
            usSellingDisposable.dispose();
        }
        String ref = usSellingRatio == null ? null : usSellingRatio.getNextPageRef() + "";
        httpLoader.getUsSellingRatio(viewModel.stock.getMarket(), viewModel.stock.getCode(), ref, "0")
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure the whole section is hidden, so updateEmptyView no longer
                        // counts it as shown.
                        usSellingState.showErrorView();
                        usSellingRatioView.setVisibility(View.GONE);
                        updateEmptyView();
                    }

                    @Override
                    public void onNext(Object value) {
                        super.onNext(value);
                        BaseResponse<SellingRatioResponse> baseResponse = (BaseResponse<SellingRatioResponse>) value;
                        // This check runs before the cursor is stored, so only the first page
                        // shows or hides the section. If a first page does not succeed, the cursor
                        // stays null and the next load asks for page one again.
                        if (usSellingRatio == null) {
                            if (baseResponse.isSuccess()
                                    && baseResponse.getData() != null
                                    && baseResponse.getData().getList() != null
                                    && !baseResponse.getData().getList().isEmpty()) {
                                usSellingRatioView.setVisibility(View.VISIBLE);
                                usSellingState.showSuccessView();
                            } else {
                                usSellingRatioView.setVisibility(View.GONE);
                                usSellingState.showEmptyView();
                            }
                        }
                        if (baseResponse.isSuccess()) {
                            SellingRatioResponse response = baseResponse.getData();
                            // Storing the response moves the cursor forward, so the next
                            // onLoadMore asks for the page after it.
                            usSellingRatio = response;
                            usSellingHelper.setData(response);
                        }
                        updateEmptyView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        usSellingDisposable = d;
                    }
                });

    }

    /**
     * 加载 空仓占比 数据
     */
    private void loadSellingRatio() {
        if (sellingRatioChart == null) {
            return;
        }
        if (sellingRatioDisposable != null && !sellingRatioDisposable.isDisposed()) {
            sellingRatioDisposable.dispose();
        }
        String ref = sellingRatio == null ? null : sellingRatio.getNextPageRef() + "";
        httpLoader.getSellingRatio(viewModel.stock.getMarket(), viewModel.stock.getCode(), ref, "0")
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // An error shows the error state and also hides the whole section.
                        sellingRatioState.showErrorView();
                        sellingRatioView.setVisibility(View.GONE);
                        updateEmptyView();
                    }

                    @Override
                    public void onNext(Object value) {
                        super.onNext(value);
                        BaseResponse<SellingRatioResponse> baseResponse = (BaseResponse<SellingRatioResponse>) value;
                        // Only the first page decides visibility and state. Later pages are just
                        // handed to the chart helper.
                        if (sellingRatio == null) {
                            if (baseResponse.isSuccess()
                                    && baseResponse.getData() != null
                                    && baseResponse.getData().getList() != null
                                    && !baseResponse.getData().getList().isEmpty()) {
                                sellingRatioView.setVisibility(View.VISIBLE);
                                sellingRatioState.showSuccessView();
                            } else {
                                sellingRatioView.setVisibility(View.GONE);
                                sellingRatioState.showEmptyView();
                            }
                        }
                        if (baseResponse.isSuccess()) {
                            SellingRatioResponse response = baseResponse.getData();
                            // The stored response becomes the cursor for the next page and marks
                            // that the first page has arrived.
                            sellingRatio = response;
                            sellingHelper.setData(response);
                        }
                        updateEmptyView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        sellingRatioDisposable = d;
                    }
                });
    }

    /**
     * 更新空视图
     */
    private void updateEmptyView() {
        View contentView = getView();
        if (contentView == null) {
            return;
        }
        boolean allNotVisible = true;
        if (brokerView == null || brokerView.getVisibility() != View.VISIBLE) {
            // "&& true" keeps the flag and "&& false" clears it for good, so the flag ends true
            // only when all five checks find nothing visible.
            allNotVisible = allNotVisible && true;
        } else {
            allNotVisible = allNotVisible && false;
        }
        if (ggtHoldChart == null || ggtHoldChart.getVisibility() != View.VISIBLE) {
            allNotVisible = allNotVisible && true;
        } else {
            allNotVisible = allNotVisible && false;
        }


        if (sellingRatioView == null || sellingRatioView.getVisibility() != View.VISIBLE) {
            allNotVisible = allNotVisible && true;
        } else {
            allNotVisible = allNotVisible && false;
        }

        if (usSellingRatioView == null || usSellingRatioView.getVisibility() != View.VISIBLE) {
            allNotVisible = allNotVisible && true;
        } else {
            allNotVisible = allNotVisible && false;
        }

        if (valuationView == null || valuationView.getVisibility() != View.VISIBLE) {
            allNotVisible = allNotVisible && true;
        } else {
            allNotVisible = allNotVisible && false;
        }

        // The empty placeholder is inflated once, and a freshly inflated view is already visible.
        // After that it is only shown and hidden.
        if (allNotVisible) {
            if (this.emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                ViewStub emptyStub = contentView.findViewById(R.id.stub_empty);
                if (emptyStub != null) {
                    this.emptyView = emptyStub.inflate();
                }
            }
        } else {
            if (this.emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ggtHoldChart is null unless initGgtView inflated the section. This method starts the first
     * hold-ratio page and, separately, the holding-change list request.
     */
    private void loadGgtRatioChange() {
        if (ggtHoldChart == null) {
            return;
        }
        loadGgtHoldRatio();
        httpLoader.getGGTRatioChange(viewModel.stock.getMarket(), viewModel.stock.getCode())
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Hides only the change list; the chart keeps its own state.
                        ggtGroupList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object value) {
                        super.onNext(value);
                        BaseResponse<GGTHoldChangeResponse> baseResponse = (BaseResponse<GGTHoldChangeResponse>) value;
                        if (baseResponse.isSuccess()
                                && baseResponse.getData() != null
                                && baseResponse.getData().getList() != null
                                && !baseResponse.getData().getList().isEmpty()) {
                            ggtGroupList.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams layoutParams = ggtRecyclerView.getLayoutParams();
                            // Sizes the list to 35dp per row so every row shows without scrolling.
                            // For example, 4 rows at density 3 give 4 * 105 = 420px.
                            layoutParams.height = UIUtil.dip2px(35.0F) * baseResponse.getData().getList().size();
                            ggtRecyclerView.setLayoutParams(layoutParams);
                            ggtAdapter.setData(baseResponse.getData());
                        } else {
                            ggtGroupList.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Has no chart check of its own. Its callers are the guarded loadGgtRatioChange, the chart's
     * onLoadMore and the section's reload, and all of them only exist after the section is
     * inflated. These handlers never call updateEmptyView.
     */
    private void loadGgtHoldRatio() {
        if (ggtRatioDisposable != null && !ggtRatioDisposable.isDisposed()) {
            ggtRatioDisposable.dispose();
        }
        String ref = ggtHoldRatio == null ? null : ggtHoldRatio.getNextPageRef() + "";
        httpLoader.getGGTHoldRatio(viewModel.stock.getMarket(), viewModel.stock.getCode(), ref, "0")
                .compose(bindToLifecycle())
                .subscribe(new ApiObserver() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ggtState.showErrorView();
                    }

                    @Override
                    public void onNext(Object value) {
                        super.onNext(value);
                        BaseResponse<GGTHoldRatioResponse> baseResponse = (BaseResponse<GGTHoldRatioResponse>) value;
                        // As in the short-selling loaders, only the first page sets the success or
                        // empty state, and it is checked before the cursor is stored.
                        if (ggtHoldRatio == null) {
                            if (baseResponse.isSuccess()
                                    && baseResponse.getData() != null
                                    && baseResponse.getData().getList() != null
                                    && !baseResponse.getData().getList().isEmpty()) {
                                ggtState.showSuccessView();
                            } else {
                                ggtState.showEmptyView();
                            }
                        }
                        if (baseResponse.isSuccess()) {
                            GGTHoldRatioResponse response = baseResponse.getData();
                            ggtHoldRatio = response;
                            // Keeping the response makes its next-page ref the cursor for the
                            // chart's next onLoadMore.
                            ggtHelper.setData(response);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        ggtRatioDisposable = d;
                    }
                });
    }

    /**
     * Clears all three charts and their cursors, so a recreated view starts again from page one.
     * It also drops the level observer, which was registered with the fragment's lifecycle and
     * would otherwise outlive the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearGgtHoldChart();
        clearSellingRatioChart();
        clearUsSellingChart();
        viewModel.getLevelLiveData().removeObserver(levelObserver);
    }

    /**
     * Stops the view model's chip work and removes every score observer registered with the view
     * lifecycle owner while the tab is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        viewModel.disposeChip();
        viewModel.getScoreLiveData().removeObservers(getViewLifecycleOwner());
    }

    /**
     * Adds nothing beyond the base class's resume handling.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
