package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a chart: its tick points (value and label) and its width in thousandths of the
 * chart's width.
 */
public class ChartSeries {
    private final List<ChartPoint> points = new ArrayList<>();
    private int width;

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void addPoint(ChartPoint point) {
        points.add(point);
    }

    public List<ChartPoint> getPoints() {
        return points;
    }
}
