package com.yx.basic.model.optstock.utils;

import java.util.Locale;

/**
 * Stock helpers.
 */
public final class StockUtils {

    private StockUtils() {
    }

    /**
     * The market as the server writes it: upper case ("hk" is "HK").
     */
    public static String convertMarketToServer(String market) {
        return market == null ? null : market.toUpperCase(Locale.ROOT);
    }
}
