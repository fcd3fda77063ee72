package com.fentalor.stock.utils;

import com.yx.basic.model.optstock.utils.StockUtils;

/**
 * Market numbers the web pages take: 1 HK, 2 US, 3 A-shares, 0 any other.
 */
public final class MarketCodeUtils {

    private MarketCodeUtils() {
    }

    public static int getMarketType(String market) {
        if ("hk".equalsIgnoreCase(market)) {
            return 1;
        }
        if ("us".equalsIgnoreCase(market)) {
            return 2;
        }
        return StockUtils.isHSMarket(market) ? 3 : 0;
    }
}
