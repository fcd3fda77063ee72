/*
 * Builds a security's intraday trend for a chart from its time-sharing points, taking the previous
 * close from the first point and widening the price range to cover every point's price.
 */
package com.yx.quote.domainmodel.model.quote.data;

import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A security's intraday trend for drawing: its points and their price range (high, low,
 * including the previous close so the zero line is always in view).
 */
public class TrendData {

    private Stock stock;
    private List<TimeSharingData> datas;
    private double pclose;
    private double high;
    private double low;

    public static TrendData buildInstance(Stock stock, List<TimeSharingData> datas) {
        TrendData trend = new TrendData();
        trend.stock = stock;
        // A null list becomes an empty one, and the list is copied so later changes to the
        // caller's list do not reach this trend.
        trend.datas = datas == null ? Collections.emptyList() : new ArrayList<>(datas);
        if (!trend.datas.isEmpty()) {
            trend.pclose = trend.datas.get(0).getPclose();
            // Starting high and low at the previous close keeps it inside the range: with pclose
            // 10 and prices 10.2 and 10.5, high ends at 10.5 and low stays 10; with no points all
            // three stay 0.
            trend.high = trend.pclose;
            trend.low = trend.pclose;
            for (TimeSharingData point : trend.datas) {
                trend.high = Math.max(trend.high, point.getPrice());
                trend.low = Math.min(trend.low, point.getPrice());
            }
        }
        return trend;
    }

    public Stock getStock() {
        return stock;
    }

    public List<TimeSharingData> getDatas() {
        return datas;
    }

    public double getPclose() {
        return pclose;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }
}
