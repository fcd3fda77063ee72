/*
 * Stores every setting exactly as given, whereas the library converts the value text size and
 * selection shift from dp to pixels in their setters.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart (not served): a pie's slices with their colours and how their
 * values are drawn (text size and colour, inside or outside the slice, spacing).
 */
public class PieDataSet {

    /** Where slice values are drawn. */
    public enum ValuePosition {
        INSIDE_SLICE, OUTSIDE_SLICE
    }

    private final List<PieEntry> entries;
    private final String label;
    /**
     * Starts empty here, while the library's data set starts with one default colour.
     */
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private float valueTextSize = 10;
    private int valueTextColor = 0xFF000000;
    private Typeface valueTypeface;
    private float line1Length = 0.3f;
    private float line2Length = 0.4f;
    private float line1OffsetPercentage = 75f;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;
    private boolean sliceColorAsLineColor;
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setValueLinePart1Length(float length) {
        line1Length = length;
    }

    public void setValueLinePart2Length(float length) {
        line2Length = length;
    }

    public void setValueLinePart1OffsetPercentage(float percentage) {
        line1OffsetPercentage = percentage;
    }

    public void setYValuePosition(ValuePosition position) {
        yValuePosition = position;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }

    public void setUsingSliceColorAsValueLineColor(boolean using) {
        sliceColorAsLineColor = using;
    }

    /**
     * Kept as given, while the library clamps the space to 0–20 dp before converting it to pixels.
     */
    public void setSliceSpace(float space) {
        sliceSpace = space;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }
}
