package com.fentalor.stock.module.quote.view.finance;

/**
 * One point of a chart line or axis: its value and its label.
 */
public class ChartPoint {
    public final double value;
    public final String label;

    public ChartPoint(double value, String label) {
        this.value = value;
        this.label = label;
    }
}
