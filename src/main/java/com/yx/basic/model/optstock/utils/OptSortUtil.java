package com.yx.basic.model.optstock.utils;

import com.yx.basic.common.SingleManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Watch-list sorting: the smart sort by market (HK, US, A-shares, US options, others; the user's
 * order kept within a market) and the sort by a quote column from the latest quotes held.
 */
public final class OptSortUtil {

    public static final int INDEX_PRICE = 1;
    public static final int INDEX_ROC = 2;
    public static final int INDEX_CHANGE = 3;
    public static final int INDEX_VOLUME = 4;
    public static final int INDEX_AMOUNT = 5;

    /** rankOrder of a descending sort; any other value sorts ascending. */
    public static final int ORDER_DESC = 1;

    private OptSortUtil() {
    }

    public static int sortByMarket(Stock prev, Stock next) {
        return Integer.compare(marketRank(prev), marketRank(next));
    }

    private static int marketRank(Stock stock) {
        if (stock.isHKStock()) {
            return 0;
        }
        if (stock.isUSStock()) {
            return 1;
        }
        if (stock.isHSStock()) {
            return 2;
        }
        if (stock.isUSStockOpt()) {
            return 3;
        }
        return 4;
    }

    /**
     * Sorts in place by the column sortIndex (1 price, 2 change rate, 3 change, 4 volume,
     * 5 amount) of each stock's latest quote; stocks without a quote go last.
     */
    public static void sortStockByRankIndex(List<Stock> stocks, int sortIndex, int rankOrder) {
        if (stocks == null || sortIndex == 0) {
            return;
        }
        boolean desc = rankOrder == ORDER_DESC;
        Comparator<Stock> comparator = (a, b) -> {
            Double va = value(a, sortIndex);
            Double vb = value(b, sortIndex);
            if (va == null || vb == null) {
                return va == null ? (vb == null ? 0 : 1) : -1;
            }
            return desc ? Double.compare(vb, va) : Double.compare(va, vb);
        };
        Collections.sort(stocks, comparator);
    }

    static Double value(Stock stock, int sortIndex) {
        QuoteInfo info = SingleManager.getOptStockManager().getQuoteInfo(stock.getId());
        QuoteData data = info == null ? null : info.getQuote_data();
        if (data == null) {
            return null;
        }
        switch (sortIndex) {
            case INDEX_PRICE:
                return data.getNow();
            case INDEX_ROC:
                return data.getRoc();
            case INDEX_CHANGE:
                return data.getChange();
            case INDEX_VOLUME:
                return (double) data.getVolume();
            case INDEX_AMOUNT:
                return data.getAmount();
            default:
                return null;
        }
    }
}
