/*
 * Holds the chart's settings and data and, on each draw, paints the slices clockwise from twelve
 * o'clock, then the hole and centre text on top of them.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Stand-in for MPAndroidChart's PieChart (not served): keeps its data and draws it simply, the
 * slices as arcs of a ring (hole and centre text as set) and, when the data set draws values,
 * each slice's value (in percent of the total when asked) through the data's formatter.
 */
public class PieChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private PieData data;
    private final float[] extraOffsets = new float[4];
    private boolean drawHole = true;
    private int holeColor = 0xFFFFFFFF;
    private float holeRadius = 50;
    private CharSequence centerText = "";
    private int centerTextColor = 0xFF000000;
    private float centerTextSize;
    private boolean drawCenterText = true;
    private boolean usePercentValues;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextSize = 12 * getResources().getDisplayMetrics().scaledDensity;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterTextSizePixels(float size) {
        centerTextSize = size;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /**
     * This stub ignores the radius, so no transparent ring is drawn; MPAndroidChart draws one
     * around the hole.
     */
    public void setTransparentCircleRadius(float percent) {
    }

    /**
     * Ignored here, so the chart cannot be turned by touch, which MPAndroidChart allows when this
     * is enabled.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
    }

    /**
     * Ignored here, so taps never highlight a slice as they do in MPAndroidChart.
     */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * onDraw keeps the description and legend but never draws them, unlike MPAndroidChart, which
     * draws both.
     */
    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /** The label drawn for a slice: its value, in percent of the total when percent values are used. */
    public String getValueText(PieEntry entry) {
        float sum = data.getYValueSum();
        float value = usePercentValues && sum != 0 ? entry.getValue() / sum * 100 : entry.getValue();
        return data.getValueFormatter().getFormattedValue(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float left = extraOffsets[0] * density;
        float right = getWidth() - extraOffsets[2] * density;
        float size = Math.min(right - left, getHeight());
        float cx = (left + right) / 2;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        PieDataSet set = data.getDataSet();
        float sum = data.getYValueSum();
        float start = -90;
        for (int i = 0; i < set.getEntries().size() && sum > 0; i++) {
            PieEntry entry = set.getEntries().get(i);
            float sweep = entry.getValue() / sum * 360;
            paint.setColor(set.getColors().isEmpty() ? 0xFF888888 : set.getColors().get(i % set.getColors().size()));
            canvas.drawArc(oval, start, sweep, true, paint);
            if (set.isDrawValuesEnabled()) {
                double mid = Math.toRadians(start + sweep / 2);
                paint.setColor(set.getValueTextColor());
                paint.setTextSize(set.getValueTextSize() * density);
                String text = getValueText(entry);
                float r = size / 2 * (set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? 1.1f : 0.8f);
                canvas.drawText(text, cx + (float) Math.cos(mid) * r - paint.measureText(text) / 2, cy + (float) Math.sin(mid) * r, paint);
            }
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, size / 2 * holeRadius / 100, paint);
        }
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize);
            String text = centerText.toString();
            canvas.drawText(text, cx - paint.measureText(text) / 2, cy + centerTextSize / 3, paint);
        }
    }
}
