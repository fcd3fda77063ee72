package com.fentalor.stock.utils;

import java.util.Locale;

/** The currency a market trades in. */
public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    /** "HKD" for hk, "CNY" for the A-share markets, "USD" for us, US options and crypto. */
    public static String getCurrencyType(String market) {
        String m = market == null ? "" : market.toLowerCase(Locale.ROOT);
        if (m.equals("hk")) {
            return "HKD";
        }
        if (m.equals("sh") || m.equals("sz") || m.equals("hs")) {
            return "CNY";
        }
        return "USD";
    }
}
