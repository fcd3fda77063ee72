package com.fentalor.stock.utils;

import com.fentalor.stock.R;

/** Display names of the currencies the app trades in. */
public final class CurrencyNames {

    private CurrencyNames() {
    }

    /** "HKD", "USD", "CNY" by name; any other code as it is. */
    public static String displayName(String currency) {
        if ("HKD".equalsIgnoreCase(currency)) {
            return ResourceUtils.getString(R.string.currency_hkd);
        }
        if ("USD".equalsIgnoreCase(currency)) {
            return ResourceUtils.getString(R.string.currency_usd);
        }
        if ("CNY".equalsIgnoreCase(currency)) {
            return ResourceUtils.getString(R.string.currency_cny);
        }
        return currency == null ? "" : currency;
    }
}
