package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The Chart tab of the financial-report screen: the chart cards one under another (the income
 * card).
 */
public class FinanceChartFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_chart;
    }

    @Override
    protected void initBaseView(View rootView) {
        if (getChildFragmentManager().findFragmentByTag("INCOME") == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.chart_income_container, new FinanceIncomeChartFragment(), "INCOME")
                    .commitAllowingStateLoss();
        }
    }
}
