package com.yx.basic.model.optstock.utils;

import java.util.Locale;

/**
 * Market helpers.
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

    /** A digital-asset market ("cryptohash", "cryptoosl", "cryptobn", ...). */
    public static boolean isCryptosMarket(String market) {
        return market != null && market.toLowerCase(Locale.ROOT).startsWith("crypto");
    }

    /** The A-share markets: Shanghai ("sh"), Shenzhen ("sz") or both ("hs"). */
    public static boolean isHSMarket(String market) {
        if (market == null) {
            return false;
        }
        String m = market.toLowerCase(Locale.ROOT);
        return m.equals("hs") || m.equals("sh") || m.equals("sz");
    }
}
