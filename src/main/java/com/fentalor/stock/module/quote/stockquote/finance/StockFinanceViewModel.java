/*
 * Keeps the stock for the financial-report screen and turns the income-chart call into one
 * FinanceSummary for the chart. loadIncomeData sends the request, and every outcome posts a
 * summary to incomeLiveData: success, an unsuccessful response and an error. summarize builds the
 * chart series in 亿 units with a percent margin for each period. It fills the headline figures
 * from the last, newest period. onCleared drops pending subscriptions.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceChartResponse;
import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceQuoteInfo;
import com.yx.basic.utils.Utils;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.Stock;

import financemodel.FinanceSummary;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import quoteformat.ColorAmountFormatter;

/**
 * The financial-report screen's state: the stock and the income chart's summary (an empty
 * summary when the stock has no reports or the call fails).
 */
public class StockFinanceViewModel extends ViewModel {

    /**
     * Must be set before loadIncomeData, which calls stock.getId() with no null check.
     */
    public Stock stock;

    private final MutableLiveData<FinanceSummary> incomeLiveData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<FinanceSummary> getIncomeLiveData() {
        return incomeLiveData;
    }

    public void loadIncomeData(NewsHttpLoader loader) {
        // setValue must run on the main thread, so the loader's stream has to deliver its result
        // there.
        disposables.add(loader.getFinanceIncomeChart(stock.getId()).subscribe(response ->
                incomeLiveData.setValue(summarize(response.isSuccess() ? response.getData() : null)), e -> {
            YXLog.e("StockFinanceViewModel", "income chart failed: " + e);
            incomeLiveData.setValue(summarize(null));
        }));
    }

    /** Revenue and net income in 亿, net margin = net income / revenue in percent. */
    static FinanceSummary summarize(FinanceChartResponse data) {
        FinanceSummary summary = new FinanceSummary();
        // A null response, null list or empty list gives a summary with hasData unset and no
        // quoteInfo.
        if (data == null || data.getList() == null || data.getList().isEmpty()) {
            return summary;
        }
        summary.hasData = true;
        summary.quoteInfo = new FinanceQuoteInfo(data.getCurrencyName(), data.getCurrencyType());
        for (FinanceChartResponse.Period period : data.getList()) {
            // A zero revenue gives a margin of 0 instead of the Infinity or NaN that double
            // division would yield. For example, revenue 2.5e9 and net income 5e8 give 20.
            double margin = period.getRevenue() == 0 ? 0 : period.getNetIncome() / period.getRevenue() * 100;
            summary.labels.add(period.getLabel());
            // Divides by 1e8 to put amounts in 亿, matching FinanceQuoteInfo's unit text; 2.5e9
            // becomes 25.
            summary.businessIncomeLine.add(period.getRevenue() / 1e8);
            summary.netIncomeLine.add(period.getNetIncome() / 1e8);
            summary.marginLine.add(Utils.round(margin, 2));
        }
        // The list is oldest first, so the last entry is the newest report, and it supplies the
        // headline figures.
        FinanceChartResponse.Period last = data.getList().get(data.getList().size() - 1);
        summary.dateLabel = last.getLabel();
        summary.businessIncome = ColorAmountFormatter.format(last.getRevenue());
        summary.netIncome = ColorAmountFormatter.format(last.getNetIncome());
        summary.netIncomeMargin = Utils.reBuildNum(2, last.getRevenue() == 0 ? 0 : last.getNetIncome() / last.getRevenue() * 100) + "%";
        return summary;
    }

    @Override
    protected void onCleared() {
        // Disposes pending calls so no callback posts to the LiveData after the ViewModel is
        // cleared.
        disposables.clear();
    }
}
