package com.fentalor.stock.module.quote.stockquote.api.bean;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

/**
 * The currency of a stock's statements and the unit its chart amounts are shown in.
 */
public class FinanceQuoteInfo {
    private String currencyName;
    private int currencyType;

    public FinanceQuoteInfo(String currencyName, int currencyType) {
        this.currencyName = currencyName;
        this.currencyType = currencyType;
    }

    /** "Unit: 亿 HKD" style text of the chart's amounts (in units of 100 million). */
    public String getDisplayName() {
        String name = currencyName == null || currencyName.isEmpty() ? CurrencyHelper.getCurrencyName(currencyType) : currencyName;
        return ResourceUtils.formatString(R.string.unit_str, "亿" + (name == null ? "" : name));
    }
}
