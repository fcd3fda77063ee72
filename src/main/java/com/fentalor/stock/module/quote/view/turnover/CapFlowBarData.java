package com.fentalor.stock.module.quote.view.turnover;

import java.util.List;

/**
 * The bars of a capital-flow chart (large, medium, small orders) and the value a full bar stands
 * for, shared by the in and out charts.
 */
public class CapFlowBarData {
    private final List<Entry> entries;
    private final double max;

    public CapFlowBarData(List<Entry> entries, double max) {
        this.entries = entries;
        this.max = max;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public double getMax() {
        return max;
    }

    /** One bar: its label, colour and value; bars compare by value. */
    public static class Entry implements Comparable<Entry> {
        private String label;
        private int color;
        private double value;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        @Override
        public int compareTo(Entry other) {
            return Double.compare(value, other.value);
        }
    }
}
