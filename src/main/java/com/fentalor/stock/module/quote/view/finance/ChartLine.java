package com.fentalor.stock.module.quote.view.finance;

import java.util.ArrayList;
import java.util.List;

/**
 * A line (or bars, when hidden as a line) of a chart: its values, the axis it is measured on
 * (0 amount, 1 percent), colour, name and whether it is drawn as a line.
 */
public class ChartLine {
    private final List<Double> values = new ArrayList<>();
    private int axis;
    private int color;
    private String name;
    private boolean visible = true;

    public ChartLine add(double value) {
        values.add(value);
        return this;
    }

    public List<Double> getValues() {
        return values;
    }

    public void setAxis(int axis) {
        this.axis = axis;
    }

    public int getAxis() {
        return axis;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
