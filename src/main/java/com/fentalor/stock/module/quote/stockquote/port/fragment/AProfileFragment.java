/*
 * Shows an A-share stock's profile tab: industry and change, company facts, concept tags,
 * shareholder figures and a dividend list, with taps leading to detail screens, rank lists and web
 * pages. initBaseView finds the shared StockDetailViewModel, binds every section, then starts two
 * independent requests, profile and dividend. Each request drives its own StateLayout. Concept
 * tags switch between a six-item and an unlimited view through conceptionLimit, and dividends
 * switch through the adapter's show mode. Main-business lists are sorted by income, rounded so
 * their proportions add up to exactly 100, and capped at 15 entries.
 */
package com.fentalor.stock.module.quote.stockquote.port.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.fentalor.stock.module.quote.stockquote.adapter.DividendAdapter;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.views.HandicapView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.ExpandableTextView;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.rx.NextObserver;
import com.yx.basic.model.http.api.ashare.AshareHttpLoader;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;
import com.yx.basic.model.http.api.ashare.response.AshareProfileResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.constant.ConstCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import quoteformat.ColorAmountFormatter;

import observer.ApiObserver;

import com.jakewharton.rxbinding4.view.RxView;

public class AProfileFragment extends BaseStockTabFragment {
    /**
     * Resolved in initBaseView before either request runs, because both loaders read
     * viewModel.stock to get the stock id.
     */
    private StockDetailViewModel viewModel;
    private AshareHttpLoader ashareHttpLoader;
    private NewsHttpLoader newsHttpLoader;

    private StateLayout stateLayout;
    private View industryView;
    private AppCompatTextView industryNameTv;
    private TextView profileRocTv;

    private TextView companyNameTv;
    private TextView launchDateTv;
    private TextView chairmanTv;
    private ExpandableTextView majorBusinessTv;
    private View conceptionView;
    private HandicapView conceptionLayout;
    private ImageView conceptionMoreIv;

    private TextView holdsNumberTv;
    private TextView holdingEachTv;
    private TextView topHolderTv;
    private TextView pledgeNumTv;
    private TextView stockHolderTv;
    private TextView floatHoldsTv;
    private TextView organHoldsTv;

    private LinearLayout dividendLayout;
    private StateLayout dividendStateLayout;
    private DividendAdapter dividendAdapter;
    private TextView dividendMoreTv;

    /**
     * Filled from the profile response by buildMainBusiness; either can be null when the response
     * has no such list.
     */
    private List<AshareProfileResponse.MainBusinessBean> mainCompBus;
    private List<AshareProfileResponse.MainBusinessBean> mainCompArea;
    /**
     * Full concept list kept so toggleConceptions can re-render it with a different limit.
     */
    private List<AshareProfileResponse.ConceptionBean> conceptions;
    private List<AshareProfileResponse.ConceptionBean> displayedConceptions;
    /**
     * Concept items shown per render: 6 means collapsed, Integer.MAX_VALUE means expanded;
     * toggleConceptions treats any value of 6 or less as collapsed.
     */
    private int conceptionLimit = 6;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_astock_profile;
    }

    @Override
    protected void initBaseView(View mRootView) {
        super.initBaseView(mRootView);

        // Check if parent fragment is StockDetailFragment and get shared ViewModel
        Fragment parentFragment = this;
        while (parentFragment != null) {
            parentFragment = parentFragment.getParentFragment();
            if (parentFragment instanceof com.fentalor.stock.module.quote.stockquote.StockDetailFragment) {
                break;
            }
        }
        ViewModelProvider viewModelProvider = new ViewModelProvider(parentFragment != null ? parentFragment : this);
        viewModel = viewModelProvider.get(StockDetailViewModel.class);
        ashareHttpLoader = new AshareHttpLoader();
        newsHttpLoader = new NewsHttpLoader();

        // Views must be bound before the loads start, because the response callbacks write
        // straight into these fields.
        bindProfileViews(mRootView);
        bindHoldersViews(mRootView);
        bindDividendViews(mRootView);
        loadProfile();
        loadDividend();
    }

    private void bindProfileViews(View mRootView) {
        industryView = mRootView.findViewById(R.id.view_industry);
        industryNameTv = mRootView.findViewById(R.id.industry_name_tv);
        profileRocTv = mRootView.findViewById(R.id.profile_roc);
        companyNameTv = mRootView.findViewById(R.id.company_name_tv);
        launchDateTv = mRootView.findViewById(R.id.launch_date_tv);
        chairmanTv = mRootView.findViewById(R.id.company_chairman_tv);
        majorBusinessTv = mRootView.findViewById(R.id.major_business_tv);
        conceptionView = mRootView.findViewById(R.id.conception_view);
        conceptionLayout = mRootView.findViewById(R.id.conception_layout);
        conceptionMoreIv = mRootView.findViewById(R.id.conception_more_iv);
        // The tag grid forwards its clicks to this icon, so both toggle the concept list.
        conceptionMoreIv.setOnClickListener(this::toggleConceptions);
        conceptionLayout.setOnClickListener(this::onConceptionLayoutClick);
    }

    private void bindHoldersViews(View mRootView) {
        stateLayout = mRootView.findViewById(R.id.state_share_layout);
        // Retry entry point for the whole profile request, which covers the industry, company,
        // concept and holder sections.
        stateLayout.setOnReloadListener(() -> reloadProfile());

        holdsNumberTv = mRootView.findViewById(R.id.holds_number_tv);
        holdingEachTv = mRootView.findViewById(R.id.holding_each_tv);
        topHolderTv = mRootView.findViewById(R.id.top_holder_tv);
        pledgeNumTv = mRootView.findViewById(R.id.pledge_num_tv);
        stockHolderTv = mRootView.findViewById(R.id.tv_stock_holder);
        floatHoldsTv = mRootView.findViewById(R.id.tv_float_holds);
        organHoldsTv = mRootView.findViewById(R.id.tv_organ_holds);

        mRootView.findViewById(R.id.pledge_num_label_tv).setOnClickListener(this::onPledgeTipClick);
        mRootView.findViewById(R.id.view_stock_holder).setOnClickListener(this::onStockHolderClick);
        mRootView.findViewById(R.id.view_stock_float_holder).setOnClickListener(this::onFloatHoldersClick);
        mRootView.findViewById(R.id.view_organ_holds).setOnClickListener(this::onOrganHoldsClick);
    }

    private void bindDividendViews(View mRootView) {
        dividendLayout = mRootView.findViewById(R.id.dividend_layout);
        dividendStateLayout = mRootView.findViewById(R.id.state_dividend_layout);
        dividendStateLayout.setOnReloadListener(() -> reloadDividend());

        RecyclerView dividendRv = mRootView.findViewById(R.id.dividend_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        dividendRv.setLayoutManager(layoutManager);
        // onBindView delegates to bindItem on the field itself. That works because binding only
        // happens after the field has been assigned and the adapter attached below.
        dividendAdapter = new DividendAdapter(mActivity) {
            @Override
            protected void onBindView(RecyclerView.ViewHolder holder, int position) {
                dividendAdapter.bindItem((DividendAdapter.ViewHolder) holder, position);
            }
        };
        // Tapping any dividend row acts like tapping the more/shrink text.
        dividendAdapter.setOnItemClickListener(this::onDividendItemClick);
        dividendRv.setAdapter(dividendAdapter);
        dividendMoreTv = mRootView.findViewById(R.id.dividend_more_tv);
        dividendMoreTv.setOnClickListener(this::toggleDividendExpand);
    }

    /**
     * Shows the spinner first so the user sees the retry; loadProfile alone never switches to a
     * loading state.
     */
    private void reloadProfile() {
        stateLayout.showLoadingView();
        loadProfile();
    }

    private void loadProfile() {
        // retry(3) resubscribes up to three more times after an error, so onError runs only after
        // four failed attempts. bindToLifecycle ties the subscription to the fragment's lifecycle.
        ashareHttpLoader
                .getStockProfile(viewModel.stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(
                        new ApiObserver<BaseResponse<AshareProfileResponse>>() {
                            @Override
                            public void onNext(BaseResponse<AshareProfileResponse> bean) {
                                super.onNext(bean);
                                // A success with null data shows the empty view. A non-success
                                // response shows the error view, and no section is filled.
                                if (bean.isSuccess()) {
                                    if (bean.getData() == null) {
                                        stateLayout.showEmptyView();
                                    } else {
                                        fillProfile(bean.getData().getProfile());
                                        showConceptions(bean.getData().getConception());
                                        mainCompBus = buildMainBusiness(bean.getData().getMaincompbus());
                                        mainCompArea = buildMainBusiness(bean.getData().getMaincomparea());
                                        // Holders are filled last, and showHolders sets the final
                                        // state of stateLayout. A non-null holder therefore shows
                                        // the success view even when fillProfile has just shown
                                        // the empty view for a null profile.
                                        showHolders(bean.getData().getHolder());
                                    }
                                } else {
                                    stateLayout.showErrorView();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Separates a failure with a working connection (error view) from
                                // no connectivity (timeout view).
                                if (NetUtil.isNetWorkConnected(mActivity)) {
                                    stateLayout.showErrorView();
                                } else {
                                    stateLayout.showTimeoutView();
                                }
                            }
                        });
    }

    /**
     * Flips between collapsed and expanded and swaps the arrow icon to match. It then redraws from
     * the stored full list, which is a no-op if no concepts have arrived yet.
     */
    private void toggleConceptions(View v) {
        if (conceptionLimit <= 6) {
            conceptionLimit = Integer.MAX_VALUE;
            conceptionMoreIv.setImageResource(R.drawable.ic_up_arrow);
        } else {
            conceptionLimit = 6;
            conceptionMoreIv.setImageResource(R.drawable.ic_down_arrow);
        }
        renderConceptions(conceptions);
    }

    /**
     * The three shareholder links build the same web page path and differ only in the trailing
     * number after the stock id.
     */
    private void onStockHolderClick(View v) {
        CommonWebViewActivity.start(
                mActivity,
                "",
                HttpDomainPath.buildWebUrl(
                        String.format(
                                "/webapp/hz-stock/shareholders.html#/%s/%d",
                                viewModel.stock.getId(), 1)));
    }

    private void onFloatHoldersClick(View v) {
        CommonWebViewActivity.start(
                mActivity,
                "",
                HttpDomainPath.buildWebUrl(
                        String.format(
                                "/webapp/hz-stock/shareholders.html#/%s/%d",
                                viewModel.stock.getId(), 2)));
    }

    private void onOrganHoldsClick(View v) {
        CommonWebViewActivity.start(
                mActivity,
                "",
                HttpDomainPath.buildWebUrl(
                        String.format(
                                "/webapp/hz-stock/shareholders.html#/%s/%d",
                                viewModel.stock.getId(), 3)));
    }

    private void onConceptionLayoutClick(View v) {
        conceptionMoreIv.performClick();
    }

    /**
     * Returns null for a null input. Otherwise the input list is sorted in place by descending
     * income and the entries with positive income are copied out, so these keep the same indices
     * in both lists. Zero or negative incomes are dropped.
     */
    private List<AshareProfileResponse.MainBusinessBean> buildMainBusiness(
            List<AshareProfileResponse.MainBusinessBean> mainCompBean) {
        if (mainCompBean != null) {
            Collections.sort(mainCompBean, (o1, o2) -> compareBusinessIncome(o1, o2));

            List<AshareProfileResponse.MainBusinessBean> mBeans = new ArrayList<>();

            for (int i = 0; i < mainCompBean.size(); i++) {
                AshareProfileResponse.MainBusinessBean bean = mainCompBean.get(i);
                if (bean.getBusinessIncome() > 0) {
                    mBeans.add(bean);
                }
            }

            // Each proportion after the first is rounded to 2 decimals and summed, and the first
            // becomes 100 minus that sum. For example, 50.004, 30.126 and 19.87 give 30.13 + 19.87
            // = 50.0, so the first is set to 50.0 and the shown values total exactly 100.
            if (mBeans.size() > 0) {
                double accuracy = 0;
                for (int i = 1; i < mBeans.size(); i++) {
                    double v = Utils.round(
                            mainCompBean.get(i).getProportion(), 2);
                    accuracy += v;
                }
                // 首项所占比例 由 100的准确值 - accuracy 而来
                mBeans.get(0).setProportion((float) (100 - accuracy));
            }

            // With more than 15 entries, positions 14 onward are merged into one "other" entry.
            // For example, with 20 entries the merge covers indices 14 to 19, removeCount is 20 -
            // 15 + 1 = 6, 14 remain, and adding "other" gives 15.
            int maxShowNum = 15;
            if (mBeans.size() > maxShowNum) {
                AshareProfileResponse.MainBusinessBean beanOther =
                        mergeOtherBusiness(mBeans, maxShowNum - 1);
                int removeCount = mBeans.size() - maxShowNum + 1;
                for (int i = 0; i < removeCount; i++) {
                    mBeans.remove(mBeans.size() - 1);
                }
                mBeans.add(beanOther);
            }
            return mBeans;
        }
        return null;
    }

    /**
     * Orders by descending income by returning the sign of o2 minus o1, so equal incomes compare
     * as 0 and Collections.sort keeps their order.
     */
    private static int compareBusinessIncome(
            AshareProfileResponse.MainBusinessBean o1,
            AshareProfileResponse.MainBusinessBean o2) {
        double result = o2.getBusinessIncome() - o1.getBusinessIncome();
        if (result > 0) {
            return 1;
        } else if (result < 0) {
            return -1;
        }
        return 0;
    }

    /**
     * Builds a synthetic entry labelled with the "other" string. Its proportion is the sum of the
     * 2-decimal rounded proportions from lastIndex to the end, and its income is the sum of their
     * incomes, both added up in float.
     */
    private AshareProfileResponse.MainBusinessBean mergeOtherBusiness(
            List<AshareProfileResponse.MainBusinessBean> mainCompBean,
            int lastIndex) {
        AshareProfileResponse.MainBusinessBean othersBean =
                new AshareProfileResponse.MainBusinessBean();
        othersBean.setMajorBusiness(getString(R.string.stock_other));
        float othersPropCnt = 0;
        float otherBusinessesIncome = 0;
        for (int i = lastIndex; i < mainCompBean.size(); i++) {
            AshareProfileResponse.MainBusinessBean mainCompBeanItem =
                    mainCompBean.get(i);
            double proportion =
                    Utils.round(
                            mainCompBeanItem.getProportion(), 2);
            othersPropCnt += proportion;
            otherBusinessesIncome += mainCompBeanItem.getBusinessIncome();
        }
        // A merged share above 100 is only logged; the value is still stored unchanged.
        if (othersPropCnt > 100) {
            YXLog.i(TAG, "数据有问题");
        }
        othersBean.setProportion(othersPropCnt);
        othersBean.setBusinessIncome(otherBusinessesIncome);
        return othersBean;
    }

    private void fillProfile(AshareProfileResponse.ProfileBean profile) {
        if (profile != null) {
            // Clicks on the industry row are throttled to the first tap in any 500 ms window. A
            // tap opens a detail screen under market "sh" for the profile's plat code, but only
            // when the industry code is non-empty.
            RxView.clicks(industryView)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(
                            new NextObserver<Unit>() {
                                @Override
                                public void onNext(Unit e) {
                                    super.onNext(e);
                                    if (!TextUtils.isEmpty(profile.getIndustryCode())) {
                                        StockDetailActivity.startActivity(
                                                mActivity,
                                                Stock.newStock("sh",
                                                        profile.getPlatCode()));
                                    }
                                }
                            });
            // Each text field is set only when its value is non-empty, so a blank value leaves the
            // layout's existing text in place.
            if (!TextUtils.isEmpty(profile.getIndustryName())) {
                industryNameTv.setText(profile.getIndustryName());
            }
            // The change value is divided by 100 before formatting with 2 decimals, so 123 becomes
            // 1.23 and is shown with a trailing percent sign. The colour is picked from the
            // undivided value.
            String roc =
                    String.format(
                            "%s%%",
                            Utils.reBuildNumWidthSign(
                                    2, profile.getIndustryPctchng() / 100f));
            int color = YXUtils.getPriceColorForChange(profile.getIndustryPctchng());
            profileRocTv.setText(roc);
            profileRocTv.setTextColor(color);

            if (!TextUtils.isEmpty(profile.getCompName())) {
                companyNameTv.setText(profile.getCompName());
            }
            if (!TextUtils.isEmpty(profile.getListedDate())) {
                // Converts the listing date from compact yyyyMMdd form to dash-separated
                // yyyy-MM-dd.
                launchDateTv.setText(
                        DateUtil.changeDateFormat(
                                profile.getListedDate(), "yyyyMMdd", "yyyy-MM-dd"));
            }
            if (!TextUtils.isEmpty(profile.getChairman())) {
                chairmanTv.setText(profile.getChairman());
            }
            if (!TextUtils.isEmpty(profile.getCompBrief())) {
                majorBusinessTv.setText(profile.getCompBrief());
            }
        } else {
            stateLayout.showEmptyView();
        }
    }

    /**
     * An empty or null list hides the whole concept section. The more icon appears only when there
     * are more than six tags, since six is the collapsed limit.
     */
    private void showConceptions(List<AshareProfileResponse.ConceptionBean> conceptions) {
        if (Check.isEmpty(conceptions)) {
            conceptionView.setVisibility(View.GONE);
        } else {
            conceptionView.setVisibility(View.VISIBLE);
            if (conceptions.size() > 6) {
                conceptionMoreIv.setVisibility(View.VISIBLE);
            } else {
                conceptionMoreIv.setVisibility(View.GONE);
            }
            this.conceptions = conceptions;
            renderConceptions(conceptions);
        }
    }

    /**
     * Lays tags out in two columns and stops at conceptionLimit. setItemValue uses the loop index
     * as the position of the item just added, showing the change divided by 100 with a percent
     * sign, coloured from the raw value.
     */
    private void renderConceptions(List<AshareProfileResponse.ConceptionBean> conceptions) {
        if (Check.isEmpty(conceptions)) {
            return;
        }
        displayedConceptions = conceptions;
        conceptionLayout.setColumnCount(2);
        for (int i = 0; i < conceptions.size(); i++) {
            if (i >= conceptionLimit) {
                break;
            }
            AshareProfileResponse.ConceptionBean conceptionsItem = conceptions.get(i);
            conceptionLayout.addItemView(
                    conceptionsItem.getConceptionName(),
                    true,
                    v -> onConceptionClick(conceptionsItem, v));
            conceptionLayout.setItemValue(
                    i,
                    Utils.reBuildNumWidthSign(
                            2, (conceptionsItem.getConceptionPctchng() / 100.0)) + "%",
                    YXUtils.getPriceColorForChange(conceptionsItem.getConceptionPctchng()));
        }
    }

    /**
     * A non-empty plat code takes precedence and opens a detail screen under market "sh".
     * Otherwise a concept code opens the rank list with market, converted plate code, title and
     * industry extras. If both are empty, nothing happens.
     */
    private void onConceptionClick(
            AshareProfileResponse.ConceptionBean conceptionsItem, View view) {
        if (!TextUtils.isEmpty(conceptionsItem.getPlatCode())) {
            // 行业
            StockDetailActivity.startActivity(
                    mActivity,
                    Stock.newStock("sh", conceptionsItem.getPlatCode()));
        } else if (!TextUtils.isEmpty(conceptionsItem.getConceptionCode())) {
            // 概念
            Intent intent = new Intent(mActivity, StockRankListActivity.class);
            intent.putExtra("market", viewModel.stock.getMarket());
            intent.putExtra(
                    "platecode",
                    ConstCode.getConceptStocksCode(
                            conceptionsItem.getConceptionCode()));
            intent.putExtra("title", conceptionsItem.getConceptionName());
            intent.putExtra("industry", conceptionsItem.getConceptionName());
            startActivity(intent);
        }
    }

    /**
     * Amounts go through ColorAmountFormatter, and each rate is shown with 2 decimals and a
     * percent sign. A null holder switches the shared state to empty.
     */
    private void showHolders(AshareProfileResponse.HolderBean holder) {
        if (holder != null) {
            holdsNumberTv.setText(
                    getString(
                            R.string.prefix_holders,
                            ColorAmountFormatter.formatAmount(
                                    holder.getHolderNum())));
            holdingEachTv.setText(
                    getString(
                            R.string.stock_unit_str,
                            ColorAmountFormatter.formatAmount(
                                    holder.getHoldingEach())));
            topHolderTv.setText(
                    holder.getTopShareHolderName()
                            + "("
                            + Utils.reBuildNum(2, holder.getTopShareHoldingRate())
                            + "%)");
            pledgeNumTv.setText(Utils.reBuildNum(2, holder.getPledgeNum()) + "%");
            stockHolderTv.setText(Utils.reBuildNum(2, holder.getShareHoldingRate()) + "%");
            floatHoldsTv.setText(Utils.reBuildNum(2, holder.getFloatHoldingRate()) + "%");
            organHoldsTv.setText(Utils.reBuildNum(2, holder.getOrganHoldingRate()) + "%");
            stateLayout.showSuccessView();
        } else {
            stateLayout.showEmptyView();
        }
    }

    /**
     * Retry entry point for the dividend section only; it does not touch the profile state.
     */
    private void reloadDividend() {
        dividendStateLayout.showLoadingView();
        loadDividend();
    }

    /**
     * Mirrors loadProfile: three retries, then error or timeout depending on connectivity. A
     * non-success response or null data hides the whole dividend block instead of showing an
     * error.
     */
    private void loadDividend() {
        ashareHttpLoader
                .getStockDividend(viewModel.stock.getId())
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(
                        new ApiObserver<BaseResponse<AshareDividendResponse>>() {
                            @Override
                            public void onNext(BaseResponse<AshareDividendResponse> bean) {
                                super.onNext(bean);
                                if (bean.isSuccess() && bean.getData() != null) {
                                    showDividends(bean.getData().getList());
                                } else {
                                    dividendLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (NetUtil.isNetWorkConnected(mActivity)) {
                                    dividendStateLayout.showErrorView();
                                } else {
                                    dividendStateLayout.showTimeoutView();
                                }
                            }
                        });
    }

    /**
     * The list is raw-typed and handed straight to the adapter. An empty or null list hides the
     * block, and three or fewer entries hide the more/shrink text.
     */
    private void showDividends(List dividendBeans) {
        if (dividendBeans == null || dividendBeans.size() <= 0) {
            dividendLayout.setVisibility(View.GONE);
        } else {
            if (dividendBeans.size() <= 3) {
                dividendMoreTv.setVisibility(View.GONE);
            }
            // At most the first 10 entries are passed on; for example, 25 entries give subList(0,
            // 10).
            dividendAdapter.setDataList(
                    dividendBeans.subList(0, Math.min(10, dividendBeans.size())));
            dividendStateLayout.showSuccessView();
        }
    }

    private void onDividendItemClick(int position, Object value) {
        dividendMoreTv.performClick();
    }

    /**
     * Switches the adapter between show modes 2 and 1, with the label matching each mode.
     * notifyDataSetChanged then rebinds every row so the new mode takes effect.
     */
    private void toggleDividendExpand(View v) {
        if (dividendAdapter.getShowMode() == 2) {
            dividendAdapter.setShowMode(1);
            dividendMoreTv.setText(R.string.show_more);
        } else {
            dividendAdapter.setShowMode(2);
            dividendMoreTv.setText(R.string.to_shrink_hint);
        }
        dividendAdapter.notifyDataSetChanged();
    }

    /**
     * Opens a dialog with the pledge tip text and one acknowledge button whose callback does
     * nothing; both the title and the second button text are empty.
     */
    private void onPledgeTipClick(View v) {
        Tip.buildDialog(
                mActivity,
                "",
                ResourceUtils.getString(R.string.ashare_pledge_tips),
                ResourceUtils.getString(R.string.i_know),
                AProfileFragment::onPledgeTipKnown,
                "",
                null,
                0,
                false,
                Gravity.START)
        ;
    }

    private static void onPledgeTipKnown() {
        // No code needed
    }

    /**
     * Fixed page identifier returned to the base class.
     */
    @Override
    public int getPageId() {
        return 401;
    }
}
