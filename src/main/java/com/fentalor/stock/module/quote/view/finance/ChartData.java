/*
 * Collects amount lines, percent lines and axis series through the add methods and derives the
 * vertical ranges from them. The getters return the live lists, so adding through them also
 * changes the ranges.
 */
package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

/**
 * A finance chart's content: amount lines, percent lines and the axes (series: labels, amount
 * ticks, percent ticks). The ranges cover all lines of a kind (0 when there is none).
 */
public class ChartData {
    private final List<ChartLine> lines = new ArrayList<>();
    private final List<ChartLine> percentLines = new ArrayList<>();
    private final List<ChartSeries> series = new ArrayList<>();

    public void addLine(ChartLine line) {
        lines.add(line);
    }

    public void addPercentLine(ChartLine line) {
        percentLines.add(line);
    }

    public void addSeries(ChartSeries s) {
        series.add(s);
    }

    public List<ChartLine> getLines() {
        return lines;
    }

    public List<ChartLine> getPercentLines() {
        return percentLines;
    }

    public List<ChartSeries> getSeries() {
        return series;
    }

    /**
     * Scans every value of every line, hidden ones included. The null start lets the first value
     * win whatever its sign, and no values at all give 0.
     */
    private static double bound(List<ChartLine> of, boolean max) {
        Double result = null;
        for (ChartLine line : of) {
            for (double v : line.getValues()) {
                if (result == null || (max ? v > result : v < result)) {
                    result = v;
                }
            }
        }
        return result == null ? 0 : result;
    }

    /**
     * Clamped so zero stays in the amount range: values 4 and 8 give max 8 and min 0, and values
     * 5, 12 and -3 give max 12 and min -3.
     */
    public double getMaxAmount() {
        return Math.max(0, bound(lines, true));
    }

    public double getMinAmount() {
        return Math.min(0, bound(lines, false));
    }

    public double getMaxPercent() {
        // Percent bounds are not clamped: values from 2 to 6 give exactly 2 and 6.
        return bound(percentLines, true);
    }

    public double getMinPercent() {
        return bound(percentLines, false);
    }
}
