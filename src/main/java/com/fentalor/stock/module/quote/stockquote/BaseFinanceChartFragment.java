/*
 * Shared base for the financial chart cards. initBaseView gets the activity-scoped
 * StockFinanceViewModel and a new NewsHttpLoader, binds the title, the three label/value pairs,
 * unit, date, chart and empty text, and wires the more link. Subclasses fill those views in
 * loadChartData, which runs from onViewCreated. showEmptyChart is what a subclass calls when there
 * is nothing to draw.
 */
package com.fentalor.stock.module.quote.stockquote;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceViewModel;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.base.BaseFragment;

/**
 * Base of the financial-report chart cards: a title, three headline values with labels, the
 * unit and date, the chart, an empty text and a "more" link to the web page of getWebUrl. The
 * data comes from the screen's StockFinanceViewModel through loadChartData.
 */
public abstract class BaseFinanceChartFragment extends BaseFragment {

    protected StockFinanceViewModel viewModel;
    protected NewsHttpLoader chartLoader;

    /**
     * Labels and values are bound by position to tv_label_1..3 and tv_value_1..3, in the order
     * declared here.
     */
    protected TextView titleText;
    protected TextView businessIncomeLabelText;
    protected TextView netIncomeLabelText;
    protected TextView netIncomeMarginLabelText;
    protected TextView businessIncomeText;
    protected TextView netIncomeText;
    protected TextView netIncomeMarginText;
    protected TextView unitText;
    protected TextView dateText;
    protected FinanceChartView chartView;
    private View emptyView;

    protected abstract String getWebUrl();

    protected abstract void loadChartData();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_finance_chart_card;
    }

    @Override
    protected void initBaseView(View view) {
        // The view model is scoped to the activity, so every card on the screen shares one
        // StockFinanceViewModel and its data.
        viewModel = new ViewModelProvider(requireActivity()).get(StockFinanceViewModel.class);
        chartLoader = new NewsHttpLoader();
        titleText = view.findViewById(R.id.tv_chart_title);
        businessIncomeLabelText = view.findViewById(R.id.tv_label_1);
        netIncomeLabelText = view.findViewById(R.id.tv_label_2);
        netIncomeMarginLabelText = view.findViewById(R.id.tv_label_3);
        businessIncomeText = view.findViewById(R.id.tv_value_1);
        netIncomeText = view.findViewById(R.id.tv_value_2);
        netIncomeMarginText = view.findViewById(R.id.tv_value_3);
        unitText = view.findViewById(R.id.tv_unit);
        dateText = view.findViewById(R.id.tv_date);
        chartView = view.findViewById(R.id.chart_view);
        emptyView = view.findViewById(R.id.tv_chart_empty);
        // The web page opens with an empty title and whatever URL the subclass returns at click
        // time.
        view.findViewById(R.id.tv_more).setOnClickListener(v -> CommonWebViewActivity.start(mActivity, "", getWebUrl()));
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, so the chart data is requested again each
        // time the fragment's view is created.
        loadChartData();
    }

    /** Hides the chart and shows the empty text. */
    protected void showEmptyChart() {
        // The chart becomes GONE, so it takes no space in the card.
        chartView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }
}
