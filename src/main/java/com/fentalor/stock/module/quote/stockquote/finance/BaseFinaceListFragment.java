/*
 * Shows the three text statements of one stock, each in its own section with a state view, period
 * text, unit, end date and value/yoy rows. getBundleData reads the stock and sets up a
 * fragment-scoped StockFinanceSubViewModel. initBaseView then binds all three sections, puts each
 * into its loading state, and starts the latest-quarter request. The result goes to the subclass
 * through onLatestQuarterLoaded, and the subclass fills the sections. It uses setValueText for
 * amounts and setYoyText for percent changes.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.fentalor.stock.module.quote.stockquote.port.fragment.Refreshable;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.views.state.StateLayout;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.secu.SecuID;

import quoteformat.ColorAmountFormatter;

/**
 * Base of the text statements (income, balance sheet, cash flow) of the stock in the arguments
 * ("KEY_STOCK"): each section's period text, unit, end date, state view and value/yoy rows.
 * It asks StockFinanceSubViewModel for the latest fiscal quarter and hands it (or null when it
 * cannot be had) to onLatestQuarterLoaded.
 */
public abstract class BaseFinaceListFragment extends BaseFragment implements Refreshable {

    /**
     * Holds the same object as the stock from the arguments (a Stock is a SecuID), so it is null
     * when no stock was passed.
     */
    protected SecuID securityId;
    /**
     * Scoped to this fragment by ViewModelProvider(this), so it outlives view re-creation but not
     * the fragment.
     */
    protected StockFinanceSubViewModel subViewModel;

    protected StateLayout incomeStateView;
    protected StateLayout liabilityStateView;
    protected StateLayout cashStateView;
    protected TextView incomePeriodText;
    protected TextView liabilityPeriodText;
    protected TextView cashPeriodText;
    protected TextView incomeUnitText;
    protected TextView liabilityUnitText;
    protected TextView cashUnitText;
    protected TextView incomeDateText;
    protected TextView liabilityDateText;
    protected TextView cashDateText;
    protected TextView totalRevenuesText;
    protected TextView totalRevenuesYoyText;
    protected TextView grossProfitText;
    protected TextView grossProfitYoyText;
    protected TextView grossMarginText;
    protected TextView grossMarginYoyText;
    protected TextView netIncomeText;
    protected TextView netIncomeYoyText;
    protected TextView netIncomeMarginText;
    protected TextView netIncomeMarginYoyText;
    protected TextView roaText;
    protected TextView roaYoyText;
    protected TextView roeText;
    protected TextView roeYoyText;
    protected TextView epsText;
    protected TextView epsYoyText;
    protected TextView totalCurrentAssetsText;
    protected TextView totalCurrentAssetsYoyText;
    protected TextView totalCurrentLiabilitiesText;
    protected TextView totalCurrentLiabilitiesYoyText;
    protected TextView currentRatioText;
    protected TextView currentRatioYoyText;
    protected TextView totalAssetsText;
    protected TextView totalAssetsYoyText;
    protected TextView totalLiabilitiesText;
    protected TextView totalLiabilitiesYoyText;
    protected TextView totalLiabilitiesRatioText;
    protected TextView totalLiabilitiesRatioYoyText;
    protected TextView totalEquityText;
    protected TextView totalEquityYoyText;
    protected TextView cashOperationsText;
    protected TextView cashOperationsYoyText;
    protected TextView cashInvestingText;
    protected TextView cashInvestingYoyText;
    protected TextView cashFinancingText;
    protected TextView cashFinancingYoyText;
    protected TextView cashNetChangeText;
    protected TextView cashNetChangeYoyText;

    /**
     * Gets the subview model's quarter result, which may be null. It must move each section out of
     * the loading state that initBaseView set.
     */
    protected abstract void onLatestQuarterLoaded(FinanceLatestQuarterResponse response);

    @Override
    protected void getBundleData() {
        Bundle args = getArguments();
        Stock stock = args == null ? null : args.getParcelable("KEY_STOCK");
        securityId = stock;
        // Created here because initBaseView dereferences it, so this method must run before
        // initBaseView.
        subViewModel = new ViewModelProvider(this).get(StockFinanceSubViewModel.class);
        // Without a stock the model is created but never given one, and its later quarter load has
        // no stock to ask for.
        if (stock != null) {
            subViewModel.setStock(stock);
        }
    }

    @Override
    protected void initBaseView(View view) {
        initIncomeViews(view);
        initLiabilityViews(view);
        initCashViews(view);
        // All three sections wait in the loading state until onLatestQuarterLoaded replaces it.
        // The layout must contain all three state views, or these calls throw a
        // NullPointerException.
        incomeStateView.showLoadingView();
        liabilityStateView.showLoadingView();
        cashStateView.showLoadingView();
        // The observer is tied to this fragment's lifecycle and is registered before the load
        // starts. It casts each emitted value to FinanceLatestQuarterResponse.
        subViewModel.getQuarterResult().observe(this, quarter -> onLatestQuarterLoaded((FinanceLatestQuarterResponse) quarter));
        subViewModel.loadLatestQuarter();
    }

    protected void initIncomeViews(View view) {
        incomeStateView = view.findViewById(R.id.state_income);
        incomePeriodText = view.findViewById(R.id.tv_income_period);
        incomeUnitText = view.findViewById(R.id.tv_income_unit);
        incomeDateText = view.findViewById(R.id.tv_income_date);
        totalRevenuesText = view.findViewById(R.id.tv_total_revenues);
        totalRevenuesYoyText = view.findViewById(R.id.tv_total_revenues_yoy);
        grossProfitText = view.findViewById(R.id.tv_gross_profit);
        grossProfitYoyText = view.findViewById(R.id.tv_gross_profit_yoy);
        grossMarginText = view.findViewById(R.id.tv_gross_margin);
        grossMarginYoyText = view.findViewById(R.id.tv_gross_margin_yoy);
        netIncomeText = view.findViewById(R.id.tv_net_income);
        netIncomeYoyText = view.findViewById(R.id.tv_net_income_yoy);
        netIncomeMarginText = view.findViewById(R.id.tv_net_income_margin);
        netIncomeMarginYoyText = view.findViewById(R.id.tv_net_income_margin_yoy);
        roaText = view.findViewById(R.id.tv_roa);
        roaYoyText = view.findViewById(R.id.tv_roa_yoy);
        roeText = view.findViewById(R.id.tv_roe);
        roeYoyText = view.findViewById(R.id.tv_roe_yoy);
        epsText = view.findViewById(R.id.tv_eps);
        epsYoyText = view.findViewById(R.id.tv_eps_yoy);
    }

    protected void initLiabilityViews(View view) {
        liabilityStateView = view.findViewById(R.id.state_liability);
        liabilityPeriodText = view.findViewById(R.id.tv_liability_period);
        liabilityUnitText = view.findViewById(R.id.tv_liability_unit);
        liabilityDateText = view.findViewById(R.id.tv_liability_date);
        totalCurrentAssetsText = view.findViewById(R.id.tv_total_current_assets);
        totalCurrentAssetsYoyText = view.findViewById(R.id.tv_total_current_assets_yoy);
        totalCurrentLiabilitiesText = view.findViewById(R.id.tv_total_current_liabilities);
        totalCurrentLiabilitiesYoyText = view.findViewById(R.id.tv_total_current_liabilities_yoy);
        currentRatioText = view.findViewById(R.id.tv_current_ratio);
        currentRatioYoyText = view.findViewById(R.id.tv_current_ratio_yoy);
        totalAssetsText = view.findViewById(R.id.tv_total_assets);
        totalAssetsYoyText = view.findViewById(R.id.tv_total_assets_yoy);
        totalLiabilitiesText = view.findViewById(R.id.tv_total_liabilities);
        totalLiabilitiesYoyText = view.findViewById(R.id.tv_total_liabilities_yoy);
        totalLiabilitiesRatioText = view.findViewById(R.id.tv_total_liabilities_ratio);
        totalLiabilitiesRatioYoyText = view.findViewById(R.id.tv_total_liabilities_ratio_yoy);
        totalEquityText = view.findViewById(R.id.tv_total_equity);
        totalEquityYoyText = view.findViewById(R.id.tv_total_equity_yoy);
    }

    protected void initCashViews(View view) {
        cashStateView = view.findViewById(R.id.state_cash);
        cashPeriodText = view.findViewById(R.id.tv_cash_period);
        cashUnitText = view.findViewById(R.id.tv_cash_unit);
        cashDateText = view.findViewById(R.id.tv_cash_date);
        cashOperationsText = view.findViewById(R.id.tv_cash_operations);
        cashOperationsYoyText = view.findViewById(R.id.tv_cash_operations_yoy);
        cashInvestingText = view.findViewById(R.id.tv_cash_investing);
        cashInvestingYoyText = view.findViewById(R.id.tv_cash_investing_yoy);
        cashFinancingText = view.findViewById(R.id.tv_cash_financing);
        cashFinancingYoyText = view.findViewById(R.id.tv_cash_financing_yoy);
        cashNetChangeText = view.findViewById(R.id.tv_cash_net_change);
        cashNetChangeYoyText = view.findViewById(R.id.tv_cash_net_change_yoy);
    }

    /** An amount with units; "--" when not reported. */
    protected void setValueText(Double value, TextView textView) {
        // Skips quietly when the layout lacks the row, so a subclass layout can leave rows out.
        if (textView != null) {
            textView.setText(value == null ? ColorAmountFormatter.EMPTY : ColorAmountFormatter.format(value));
        }
    }

    /** A percent with two decimals, coloured by its sign; "--" when not reported. */
    protected void setYoyText(Double value, TextView textView) {
        if (textView == null) {
            return;
        }
        // Only the text is reset here. The text colour keeps whatever an earlier value set, so a
        // row that first showed a negative change and then gets null shows "--" in that colour.
        if (value == null) {
            textView.setText(ColorAmountFormatter.EMPTY);
            return;
        }
        // The value is already a percent, so it is not multiplied by 100. For example, 5.2 is
        // shown as "5.20%".
        textView.setText(Utils.reBuildNum(2, value) + "%");
        textView.setTextColor(YXUtils.getPriceColorForChange(value));
    }
}
