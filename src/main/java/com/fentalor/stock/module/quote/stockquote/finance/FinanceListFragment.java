/*
 * Shows a stock's financial report as text in three sections that load separately: income,
 * liability and cash. Each section keeps its own period and a request type derived from it ("4"
 * gives "1", "2" gives "10", anything else "2"). One shared SortPopupWindow edits whichever
 * section opened it, and onSortSelected routes the pick by the popup's current tab.
 * onLatestQuarterLoaded seeds all three periods from the latest fiscal quarter and then loads
 * every section, while refreshData reloads them with the current choices. Each loader fills
 * inherited text views from its response and moves that section's state view between loading,
 * success, empty, error and timeout.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import observer.ApiObserver;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.CurrencyHelper;
import com.fentalor.stock.module.quote.stockquote.api.response.BaseFinance;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceCashTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceIncomeTextResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLiabilityTextResponse;
import com.fentalor.stock.module.quote.stockquote.views.SortPopupWindow;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.NetUtil;

import java.util.Objects;

/**
 * 财报 列表 fragment
 */
public class FinanceListFragment extends BaseFinaceListFragment {

    /**
     * The EBITDA value, margin and their year-on-year texts exist only in this subclass and are
     * bound in initIncomeViews.
     */
    private TextView ebitdaText;
    private TextView ebitdaYoyText;
    private TextView ebitdaMarginText;
    private TextView ebitdaMarginYoyText;

    /**
     * One loader serves the income, liability and cash requests alike.
     */
    private NewsHttpLoader financeLoader;
    /**
     * A single popup is shared by all three period pickers; the tab index set when it opens tells
     * onSortSelected which section to change.
     */
    private SortPopupWindow sortPopup;

    /**
     * Selected period for each section, held as the string value of a SortOption; all three start
     * at "4".
     */
    private String incomePeriod = "4";
    private String liabilityPeriod = "4";
    private String cashPeriod = "4";

    /**
     * Request type sent along with each period; it is recomputed whenever the matching period
     * changes, starting at "1" to match period "4".
     */
    private String incomeType = "1";
    private String liabilityType = "1";
    private String cashType = "1";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_list;
    }

    @Override
    protected void initBaseView(View view) {
        financeLoader = new NewsHttpLoader();
        super.initBaseView(view);
        // The callback casts the popup's tag to SortOption and hands it to onSortSelected, which
        // decides the section from the popup's current tab rather than from this listener.
        sortPopup = new SortPopupWindow(mActivity, 0, (p, tag) -> onSortSelected(p, (SortPopupWindow.SortOption) tag));
        // Alpha backgrounding is switched on for the popup.
        sortPopup.setAlphaBack(true);
    }

    @Override
    protected void initIncomeViews(View view) {
        super.initIncomeViews(view);
        // The reload action shows the loading view and re-requests income only, leaving the other
        // two sections untouched.
        incomeStateView.setOnReloadListener(this::reloadIncomeData);
        ebitdaYoyText = view.findViewById(R.id.tv_ebitda_yoy);
        ebitdaText = view.findViewById(R.id.tv_ebitda);
        ebitdaMarginYoyText = view.findViewById(R.id.tv_ebitda_margin_yoy);
        ebitdaMarginText = view.findViewById(R.id.tv_ebitda_margin);
        incomePeriodText.setOnClickListener(this::showIncomePeriodMenu);
    }

    private void showIncomePeriodMenu(View v) {
        // Tab index 0 matches the income branch of onSortSelected; it is passed together with the
        // current income period.
        sortPopup.setSelected(incomePeriod, 0);
        sortPopup.showAsDropDown(incomePeriodText);
    }

    @Override
    public void refreshData() {
        // Passing null skips the period reset, so all three sections reload with the periods the
        // user already chose.
        onLatestQuarterLoaded(null);
    }

    @Override
    protected void initLiabilityViews(View view) {
        super.initLiabilityViews(view);
        liabilityStateView.setOnReloadListener(this::reloadLiabilityData);
        liabilityPeriodText.setOnClickListener(this::showLiabilityPeriodMenu);
    }

    private void showLiabilityPeriodMenu(View v) {
        // Tab index 1 routes the next pick to the liability branch of onSortSelected.
        sortPopup.setSelected(liabilityPeriod, 1);
        sortPopup.showAsDropDown(liabilityPeriodText);
    }

    @Override
    protected void initCashViews(View view) {
        super.initCashViews(view);
        cashStateView.setOnReloadListener(this::reloadCashData);
        cashPeriodText.setOnClickListener(this::showCashPeriodMenu);
    }

    private void showCashPeriodMenu(View v) {
        // Tab index 2 falls to the cash branch, which onSortSelected takes for any tab other than
        // 0 or 1.
        sortPopup.setSelected(cashPeriod, 2);
        sortPopup.showAsDropDown(cashPeriodText);
    }

    @Override
    protected void onLatestQuarterLoaded(FinanceLatestQuarterResponse fiscalQuarterResponse) {
        // A null response leaves periods, types and labels unchanged, but the three loads at the
        // end still run.
        if (fiscalQuarterResponse != null) {
            String fiscalQuarter = fiscalQuarterResponse.getFiscal_quarter();
            incomePeriod = fiscalQuarter;
            liabilityPeriod = fiscalQuarter;
            cashPeriod = fiscalQuarter;
            // Same mapping as onSortSelected: quarter "4" gives type "1", "2" gives "10", and any
            // other value such as "1" or "3" gives "2". The middle test reads incomePeriod, which
            // at this point equals fiscalQuarter.
            if (TextUtils.equals(fiscalQuarter, "4")) {
                incomeType = "1";
                liabilityType = "1";
                cashType = "1";
            } else if (TextUtils.equals(incomePeriod, "2")) {
                incomeType = "10";
                liabilityType = "10";
                cashType = "10";
            } else {
                incomeType = "2";
                liabilityType = "2";
                cashType = "2";

            }

            // The first option whose value equals the quarter supplies one label for all three
            // period texts; if none matches, the labels stay as they were while periods and types
            // have already changed.
            for (Object item : sortPopup.getData()) {
                SortPopupWindow.SortOption sortOption = (SortPopupWindow.SortOption) item;
                if (Objects.equals(sortOption.getValue(), fiscalQuarter)) {
                    String label = sortOption.getLabel();
                    incomePeriodText.setText(label);
                    liabilityPeriodText.setText(label);
                    cashPeriodText.setText(label);
                    break;
                }
            }
        }
        // All three sections are requested one after another; each handles its own success or
        // failure.
        loadIncome();
        loadLiability();
        loadCash();
    }

    private void onSortSelected(int position, SortPopupWindow.SortOption sortOption) {
        // Any tab other than 0 or 1 lands in the cash branch.
        if (sortPopup.getCurrentTab() == 0) {
            incomePeriod = sortOption.getValue();
            incomePeriodText.setText(sortOption.getLabel());
            // Picking value "2" here sets incomeType to "10", and "3" sets it to "2", before only
            // the income section reloads.
            if (TextUtils.equals(incomePeriod, "4")) {
                incomeType = "1";
            } else if (TextUtils.equals(incomePeriod, "2")) {
                incomeType = "10";
            } else {
                incomeType = "2";
            }
            loadIncome();
        } else if (sortPopup.getCurrentTab() == 1) {
            liabilityPeriod = sortOption.getValue();
            liabilityPeriodText.setText(sortOption.getLabel());
            if (TextUtils.equals(liabilityPeriod, "4")) {
                liabilityType = "1";
            } else if (TextUtils.equals(liabilityPeriod, "2")) {
                liabilityType = "10";
            } else {
                liabilityType = "2";
            }
            loadLiability();
        } else {
            cashPeriod = sortOption.getValue();
            cashPeriodText.setText(sortOption.getLabel());
            if (TextUtils.equals(cashPeriod, "4")) {
                cashType = "1";
            } else if (TextUtils.equals(cashPeriod, "2")) {
                cashType = "10";
            } else {
                cashType = "2";
            }
            loadCash();
        }
    }

    private void reloadIncomeData() {
        // Loading is shown before the new request, so the section leaves its empty, error or
        // timeout screen while the call runs.
        incomeStateView.showLoadingView();
        loadIncome();
    }

    private void reloadLiabilityData() {
        liabilityStateView.showLoadingView();
        loadLiability();
    }

    private void reloadCashData() {
        cashStateView.showLoadingView();
        loadCash();
    }

    private void loadIncome() {
        // Without a security id nothing is requested, and the state view keeps whatever it last
        // showed.
        if (securityId == null || TextUtils.isEmpty(securityId.getId())) {
            return;
        }
        // The call is bound to the fragment lifecycle and retried up to 3 times, so onError runs
        // only after four failed attempts.
        financeLoader.getFinanceIncome(securityId.getId(), incomePeriod, incomeType)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ApiObserver<BaseResponse<FinanceIncomeTextResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After the retries fail, the error view is shown when the network is
                        // connected and the timeout view when it is not.
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            incomeStateView.showErrorView();
                        }else{
                            incomeStateView.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<FinanceIncomeTextResponse> response) {
                        super.onNext(response);
                        // An unsuccessful response and a null payload both end in the empty view.
                        // A payload whose bean and year-on-year parts are both null still ends in
                        // the success view.
                        if (response.isSuccess()) {
                            FinanceIncomeTextResponse data = response.getData();
                            if (data != null) {
                                FinanceIncomeTextResponse.IncomeBean incomeBean = data.getIncomeBean();
                                FinanceIncomeTextResponse.YearOnYear yearOnYear = data.getYearOnYear();
                                if (incomeBean != null) {
                                    String currencyName = incomeBean.getCurrencyName();
                                    // An empty currency name falls back to a lookup by currency
                                    // type; if that also gives null, the unit text keeps its
                                    // previous value.
                                    if (TextUtils.isEmpty(currencyName)) {
                                        currencyName = CurrencyHelper.getCurrencyName(incomeBean.getCurrencyType());
                                    }
                                    if (currencyName != null) {
                                        incomeUnitText.setText(ResourceUtils.formatString(R.string.unit_str, currencyName));
                                    }
                                    setFinanceDate(incomeBean, incomeDateText);
                                    // Absolute figures, EPS included, go through setValueText,
                                    // while the margins, ROA and ROE use setYoyText like the
                                    // year-on-year values below.
                                    setValueText(incomeBean.getTotalRevenues(), totalRevenuesText);
                                    setValueText(incomeBean.getGrossProfit(), grossProfitText);
                                    setYoyText(incomeBean.getGrossMargin(), grossMarginText);
                                    setValueText(incomeBean.getEbitda(), ebitdaText);
                                    setYoyText(incomeBean.getEbitdaMargin(), ebitdaMarginText);
                                    setValueText(incomeBean.getNetIncome(), netIncomeText);
                                    setYoyText(incomeBean.getNetIncomeMargin(), netIncomeMarginText);
                                    setYoyText(incomeBean.getRoa(), roaText);
                                    setYoyText(incomeBean.getRoe(), roeText);

                                    setValueText(incomeBean.getEps(), epsText);

                                }
                                // Year-on-year texts are filled separately from the bean, so
                                // either part can be present without the other.
                                if (yearOnYear != null) {
                                    setYoyText(yearOnYear.getTotalRevenuesYoy(), totalRevenuesYoyText);
                                    setYoyText(yearOnYear.getGrossProfitYoy(), grossProfitYoyText);
                                    setYoyText(yearOnYear.getGrossMarginYoy(), grossMarginYoyText);
                                    setYoyText(yearOnYear.getEbitdaYoy(), ebitdaYoyText);
                                    setYoyText(yearOnYear.getEbitdaMarginYoy(), ebitdaMarginYoyText);
                                    setYoyText(yearOnYear.getNetIncomeYoy(), netIncomeYoyText);
                                    setYoyText(yearOnYear.getNetIncomeMarginYoy(), netIncomeMarginYoyText);
                                    setYoyText(yearOnYear.getRoaYoy(), roaYoyText);
                                    setYoyText(yearOnYear.getRoeYoy(), roeYoyText);

                                    setYoyText(yearOnYear.getEpsYoy(), epsYoyText);
                                }
                                incomeStateView.showSuccessView();
                            } else {
                                incomeStateView.showEmptyView();
                            }
                        } else {
                            incomeStateView.showEmptyView();
                        }
                    }
                });
    }

    private void loadLiability() {
        // Same guard as loadIncome: without a security id no request is made.
        if (securityId == null || TextUtils.isEmpty(securityId.getId())) {
            return;
        }
        // Period and type travel with the request, bound to the lifecycle and retried up to 3
        // times like the income call.
        financeLoader.getFinanceLiability(securityId.getId(), liabilityPeriod, liabilityType)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ApiObserver<BaseResponse<FinanceLiabilityTextResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Connected means error view and disconnected means timeout view, once the
                        // retries are used up.
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            liabilityStateView.showErrorView();
                        }else{
                            liabilityStateView.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<FinanceLiabilityTextResponse> response) {
                        super.onNext(response);
                        // An unsuccessful response or a null payload gives the empty view; any
                        // non-null payload ends in the success view.
                        if (response.isSuccess()) {
                            FinanceLiabilityTextResponse data = response.getData();
                            if (data != null) {
                                FinanceLiabilityTextResponse.LiabilityBean liabilityBean = data.getLiabilityBean();
                                FinanceLiabilityTextResponse.YearOnYear yearOnYear = data.getYearOnYear();
                                if (liabilityBean != null) {
                                    String currencyName = liabilityBean.getCurrencyName();
                                    // Same currency fallback as the income section; a null result
                                    // leaves the unit text unchanged.
                                    if (TextUtils.isEmpty(currencyName)) {
                                        currencyName = CurrencyHelper.getCurrencyName(liabilityBean.getCurrencyType());
                                    }
                                    if (currencyName != null) {
                                        liabilityUnitText.setText(ResourceUtils.formatString(R.string.unit_str, currencyName));
                                    }
                                    setFinanceDate(liabilityBean, liabilityDateText);
                                    // Totals use setValueText, while the current ratio and the
                                    // total liabilities ratio use setYoyText.
                                    setValueText(liabilityBean.getTotalCurrentAssets(), totalCurrentAssetsText);
                                    setValueText(liabilityBean.getTotalCurrentLiabilities(), totalCurrentLiabilitiesText);
                                    setYoyText(liabilityBean.getCurrentRatio(), currentRatioText);
                                    setValueText(liabilityBean.getTotalAssets(), totalAssetsText);
                                    setValueText(liabilityBean.getTotalLiabilities(), totalLiabilitiesText);
                                    setYoyText(liabilityBean.getTotalLiabilitiesRatio(), totalLiabilitiesRatioText);
                                    setValueText(liabilityBean.getTotalEquity(), totalEquityText);
                                }
                                // Each year-on-year text is filled only when that part of the
                                // payload is present.
                                if (yearOnYear != null) {
                                    setYoyText(yearOnYear.getTotalCurrentAssetsYoy(), totalCurrentAssetsYoyText);
                                    setYoyText(yearOnYear.getTotalCurrentLiabilitiesYoy(), totalCurrentLiabilitiesYoyText);
                                    setYoyText(yearOnYear.getCurrentRatioYoy(), currentRatioYoyText);
                                    setYoyText(yearOnYear.getTotalAssetsYoy(), totalAssetsYoyText);
                                    setYoyText(yearOnYear.getTotalLiabilitiesYoy(), totalLiabilitiesYoyText);
                                    setYoyText(yearOnYear.getTotalLiabilitiesRatioYoy(), totalLiabilitiesRatioYoyText);
                                    setYoyText(yearOnYear.getTotalEquityYoy(), totalEquityYoyText);
                                }
                                liabilityStateView.showSuccessView();
                            } else {
                                liabilityStateView.showEmptyView();
                            }
                        } else {
                            liabilityStateView.showEmptyView();
                        }
                    }
                });
    }

    private void loadCash() {
        // Same guard as the other loaders, so a missing security id skips the cash request.
        if (securityId == null || TextUtils.isEmpty(securityId.getId())) {
            return;
        }
        // Bound to the lifecycle and retried up to 3 times before onError runs.
        financeLoader.getFinanceCash(securityId.getId(), cashPeriod, cashType)
                .compose(bindToLifecycle())
                .retry(3)
                .subscribe(new ApiObserver<BaseResponse<FinanceCashTextResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Error view when connected, timeout view when not.
                        if (NetUtil.isNetWorkConnected(getContext())) {
                            cashStateView.showErrorView();
                        }else{
                            cashStateView.showTimeoutView();
                        }
                    }

                    @Override
                    public void onNext(BaseResponse<FinanceCashTextResponse> response) {
                        super.onNext(response);
                        // Unsuccessful response or null payload gives the empty view; any non-null
                        // payload gives the success view.
                        if (response.isSuccess()) {
                            FinanceCashTextResponse data = response.getData();
                            if (data != null) {
                                FinanceCashTextResponse.CashBean cashBean = data.getCashBean();
                                FinanceCashTextResponse.YearOnYear yearOnYear = data.getYearOnYear();
                                if (cashBean != null) {
                                    String currencyName = cashBean.getCurrencyName();
                                    // Currency name falls back to the type lookup when empty; the
                                    // unit text is only set when a name is found.
                                    if (TextUtils.isEmpty(currencyName)) {
                                        currencyName = CurrencyHelper.getCurrencyName(cashBean.getCurrencyType());
                                    }
                                    if (currencyName != null) {
                                        cashUnitText.setText(ResourceUtils.formatString(R.string.unit_str, currencyName));
                                    }
                                    setFinanceDate(cashBean, cashDateText);
                                    // All four cash flow figures use setValueText, and only their
                                    // year-on-year changes use setYoyText.
                                    setValueText(cashBean.getCashFromOperations(), cashOperationsText);
                                    setValueText(cashBean.getCashFromInvesting(), cashInvestingText);
                                    setValueText(cashBean.getCashFromFinancing(), cashFinancingText);
                                    setValueText(cashBean.getNetChangeInCash(), cashNetChangeText);
                                }
                                if (yearOnYear != null) {
                                    setYoyText(yearOnYear.getCashFromOperationsYoy(), cashOperationsYoyText);
                                    setYoyText(yearOnYear.getCashFromInvestingYoy(), cashInvestingYoyText);
                                    setYoyText(yearOnYear.getCashFromFinancingYoy(), cashFinancingYoyText);
                                    setYoyText(yearOnYear.getNetChangeInCashYoy(), cashNetChangeYoyText);
                                }
                                cashStateView.showSuccessView();
                            } else {
                                cashStateView.showEmptyView();
                            }
                        } else {
                            cashStateView.showEmptyView();
                        }
                    }
                });
    }


    private void setFinanceDate(BaseFinance baseFinance, TextView textView) {
        // Returns without a change when either the record or the target view is null.
        if (baseFinance == null || textView == null) return;
        // The end date is converted from the "yyyy-MM-dd HH:mm:ss" pattern to "yyyy-MM-dd" and
        // wrapped in parentheses, matching the bracketed date of the chart fragment.
        textView.setText(String.format("(%s)", DateUtil.changeDateFormat(baseFinance.getEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")));
    }
}
