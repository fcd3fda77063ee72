/*
 * Shows the income part of a stock's financial chart. It relabels the inherited title and summary
 * fields, watches the view model's income live data, and redraws whenever a new summary arrives.
 * loadChartData asks the view model to fetch income data through the inherited chartLoader, and
 * the observer registered in initBaseView receives the result in onIncomeChanged. That method
 * fills the three summary figures, then sets unit, date and chart only when quote info is present.
 * populateChart puts business and net income on amount axis 0 and the net margin on percent axis
 * 1, with three tick labels on each value axis.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import android.view.View;

import financemodel.FinanceSummary;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.BaseFinanceChartFragment;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceQuoteInfo;
import com.fentalor.stock.module.quote.view.finance.ChartData;
import com.fentalor.stock.module.quote.view.finance.ChartLine;
import com.fentalor.stock.module.quote.view.finance.ChartPoint;
import com.fentalor.stock.module.quote.view.finance.ChartSeries;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.utils.Utils;

import java.util.List;

/**
 * 财报 - 利润图表 Fragment
 */
public class FinanceIncomeChartFragment extends BaseFinanceChartFragment {


    @Override
    protected void initBaseView(View view) {
        super.initBaseView(view);
        titleText.setText(R.string.finance_income);
        businessIncomeLabelText.setText(R.string.business_income);
        netIncomeLabelText.setText(R.string.net_income);
        netIncomeMarginLabelText.setText(R.string.net_income_margin);
        // The observer, with this fragment as lifecycle owner, is registered only when an activity
        // is attached; without one no income summary reaches onIncomeChanged.
        if (getActivity() == null) return;
        viewModel.getIncomeLiveData().observe(this,
                this::onIncomeChanged);
    }

    @Override
    protected String getWebUrl() {
        // The stock id goes into the symbol query parameter and type is fixed to income, so this
        // page always opens the income view of the current stock.
        return HttpDomainPath.buildWebUrl("/webapp/market/finance.html?symbol=" + viewModel.stock.getId() + "&type=income");
    }

    @Override
    protected void loadChartData() {
        viewModel.loadIncomeData(chartLoader);
    }

    private void onIncomeChanged(FinanceSummary financeSummary) {
        // A summary without data swaps in the empty chart and leaves the figure texts, unit and
        // date as they were.
        if (!financeSummary.hasData) {
            showEmptyChart();
            return;
        }
        chartView.setVisibility(View.VISIBLE);
        businessIncomeText.setText(financeSummary.businessIncome);
        netIncomeText.setText(financeSummary.netIncome);
        netIncomeMarginText.setText(financeSummary.netIncomeMargin);
        FinanceQuoteInfo quoteInfo = financeSummary.quoteInfo;
        // Without quote info the three figures are still updated, but unit, date and chart keep
        // their previous content.
        if (quoteInfo == null) return;
        unitText.setText(quoteInfo.getDisplayName());
        dateText.setText(String.format("(%s)", financeSummary.dateLabel));
        populateChart(financeSummary);
    }


    /**
     * 填充图表：标签轴、金额轴（0）、百分比轴（1）
     */
    private void populateChart(FinanceSummary financeSummary) {
        ChartData chartData = new ChartData();
        ChartSeries labelSeries = new ChartSeries();
        // The label series gets width 300, the amount series 400 and the percent series 200.
        labelSeries.setWidth(300);

        ChartSeries amountSeries = new ChartSeries();

        ChartSeries percentSeries = new ChartSeries();

        // The three lines come from the summary itself, so colour, name and axis are written onto
        // those objects before they are added.
        ChartLine businessIncomeLine = financeSummary.businessIncomeLine;
        businessIncomeLine.setAxis(0);
        businessIncomeLine.setColor(getResources().getColor(R.color.finance_legend_1));
        businessIncomeLine.setName(getString(R.string.business_income));


        ChartLine netIncomeLine = financeSummary.netIncomeLine;
        netIncomeLine.setAxis(0);
        netIncomeLine.setColor(getResources().getColor(R.color.finance_legend_2));
        netIncomeLine.setName(getString(R.string.net_income));

        ChartLine marginLine = financeSummary.marginLine;
        marginLine.setAxis(1);
        marginLine.setColor(getResources().getColor(R.color.finance_indicator_2));
        marginLine.setName(getString(R.string.net_income_margin));


        List<String> labels = financeSummary.labels;
        for (int i = 0; i < labels.size(); i++) {
            // Each label point carries value 0 and the period label as its text, one point per
            // entry in labels, in list order.
            labelSeries.addPoint(new ChartPoint(0, labels.get(i)));

        }
        // Both amount lines are added hidden, while the margin line keeps its current visibility
        // and goes in through addPercentLine instead of addLine.
        businessIncomeLine.setVisible(false);
        netIncomeLine.setVisible(false);
        chartData.addLine(businessIncomeLine);
        chartData.addLine(netIncomeLine);
        chartData.addPercentLine(marginLine);


        amountSeries.setWidth(400);
        // The bounds are read only after all three lines are in chartData. Ticks run max,
        // midpoint, min: with max 120 and min 40 the middle tick sits at 80, each label built by
        // Utils.reBuildNum with 2 as its first argument.
        double maxAmount = chartData.getMaxAmount();
        double minAmount = chartData.getMinAmount();
        amountSeries.addPoint(new ChartPoint(maxAmount, Utils.reBuildNum(2, maxAmount)));
        amountSeries.addPoint(new ChartPoint((maxAmount + minAmount) / 2, Utils.reBuildNum(2, (maxAmount + minAmount) / 2)));
        amountSeries.addPoint(new ChartPoint(minAmount, Utils.reBuildNum(2, minAmount)));

        double maxPercent = chartData.getMaxPercent();
        double minPercent = chartData.getMinPercent();
        percentSeries.setWidth(200);
        // Percent ticks follow the same max, midpoint, min pattern with a % suffix; for max 30 and
        // min -10 the middle tick is at 10.
        percentSeries.addPoint(new ChartPoint(maxPercent, Utils.reBuildNum(2, maxPercent) + "%"));
        percentSeries.addPoint(new ChartPoint((maxPercent + minPercent) / 2, Utils.reBuildNum(2, (maxPercent + minPercent) / 2) + "%"));
        percentSeries.addPoint(new ChartPoint(minPercent, Utils.reBuildNum(2, minPercent) + "%"));
        // Series are added labels first, then amounts, then percents, and only then is the
        // finished data handed to the chart view.
        chartData.addSeries(labelSeries);
        chartData.addSeries(amountSeries);
        chartData.addSeries(percentSeries);
        chartView.setData(chartData);
    }
}
