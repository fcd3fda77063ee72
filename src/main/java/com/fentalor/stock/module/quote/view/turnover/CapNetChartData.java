/*
 * Copies a CapNetStream's points and finds the lowest and highest net inflow among them for
 * scaling a chart.
 */
package com.fentalor.stock.module.quote.view.turnover;

import com.yx.quote.domainmodel.model.quote.data.CapNetData;
import com.yx.quote.domainmodel.stream.CapNetStream;

import java.util.ArrayList;
import java.util.List;

/**
 * The net-inflow line of a day: the stream's points in time order and their range.
 */
public class CapNetChartData {
    private final List<CapNetData> points = new ArrayList<>();
    /**
     * Both bounds start at 0, so the range always includes zero: net inflows 5 and 8 give min 0
     * and max 8, and no points give 0 and 0.
     */
    private double min;
    private double max;

    public CapNetChartData(CapNetStream stream) {
        // Null data leaves the list empty.
        if (stream.getDatas() != null) {
            points.addAll(stream.getDatas());
        }
        for (CapNetData point : points) {
            min = Math.min(min, point.getNetin());
            max = Math.max(max, point.getNetin());
        }
    }

    public List<CapNetData> getPoints() {
        return points;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }
}
