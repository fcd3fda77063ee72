package financemodel;

import com.fentalor.stock.module.quote.stockquote.api.bean.FinanceQuoteInfo;
import com.fentalor.stock.module.quote.view.finance.ChartLine;

import java.util.ArrayList;
import java.util.List;

/**
 * The income card's content: the latest report's revenue, net income and net margin as text,
 * the currency, the latest report's label, and per report (oldest first) the revenue and net
 * income (in 亿) and net margin (%) lines with their labels. hasData is false when there are
 * no reports.
 */
public class FinanceSummary {
    public boolean hasData;
    public String businessIncome;
    public String netIncome;
    public String netIncomeMargin;
    public FinanceQuoteInfo quoteInfo;
    public String dateLabel;
    public ChartLine businessIncomeLine = new ChartLine();
    public ChartLine netIncomeLine = new ChartLine();
    public ChartLine marginLine = new ChartLine();
    public List<String> labels = new ArrayList<>();
}
