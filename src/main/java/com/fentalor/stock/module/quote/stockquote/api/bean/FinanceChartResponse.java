package com.fentalor.stock.module.quote.stockquote.api.bean;

import java.util.List;

/**
 * The income chart's data: the statements' currency and, oldest first, each report's label,
 * revenue and net income.
 */
public class FinanceChartResponse {
    private String currencyName;
    private int currencyType;
    private List<Period> list;

    public String getCurrencyName() {
        return currencyName;
    }

    public int getCurrencyType() {
        return currencyType;
    }

    public List<Period> getList() {
        return list;
    }

    public static class Period {
        private String label;
        private double revenue;
        private double netIncome;

        public String getLabel() {
            return label;
        }

        public double getRevenue() {
            return revenue;
        }

        public double getNetIncome() {
            return netIncome;
        }
    }
}
