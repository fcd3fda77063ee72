/*
 * Renders a ChartData into equal slots, one per label of the first series. Amount lines marked
 * hidden become side-by-side bars growing from the zero level. Visible amount lines and all
 * percent lines become polylines through the slot centres, and labels are centred under each slot.
 * Amount and percent lines are scaled on separate ranges over the same height.
 */
package com.fentalor.stock.module.quote.view.finance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Draws a ChartData: amount lines as grouped bars (hidden lines) or lines over the amount range,
 * percent lines over the percent range, and the first series' labels under the groups.
 */
public class FinanceChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartData data;

    public FinanceChartView(Context context) {
        this(context, null);
    }

    public FinanceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sets the text to 10 sp, since scaledDensity follows the user's font scale.
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
    }

    public void setData(ChartData data) {
        this.data = data;
        invalidate();
    }

    public ChartData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getSeries().isEmpty()) {
            return;
        }
        List<ChartPoint> labels = data.getSeries().get(0).getPoints();
        int n = labels.size();
        if (n == 0) {
            return;
        }
        float w = getWidth();
        // Two text heights at the bottom are kept for the labels.
        float h = getHeight() - paint.getTextSize() * 2;
        float slot = w / n;
        double maxA = data.getMaxAmount();
        double minA = data.getMinAmount();
        double rangeA = maxA - minA == 0 ? 1 : maxA - minA;
        // Counts the hidden lines, which are the ones drawn as bars.
        int bars = 0;
        for (ChartLine line : data.getLines()) {
            bars += line.isVisible() ? 0 : 1;
        }
        int b = 0;
        for (ChartLine line : data.getLines()) {
            paint.setColor(line.getColor());
            if (line.isVisible()) {
                drawLine(canvas, line, n, slot, h, maxA, rangeA);
                continue;
            }
            // Values past the label count are not drawn.
            for (int i = 0; i < Math.min(n, line.getValues().size()); i++) {
                // The zero level: with max 12 and min -3 over 150 px it lies 120 px down, and each
                // bar runs from it to its value, upward or downward.
                float zero = (float) (h * (maxA / rangeA));
                float y = (float) (h * ((maxA - line.getValues().get(i)) / rangeA));
                // Bars fill the middle 60% of a slot in order: with a 100 px slot and two bars,
                // the first spans 20 to 50 and the second 50 to 80.
                float left = i * slot + slot * (0.2f + 0.6f * b / Math.max(1, bars));
                canvas.drawRect(left, Math.min(y, zero), left + slot * 0.6f / Math.max(1, bars), Math.max(y, zero), paint);
            }
            b++;
        }
        double maxP = data.getMaxPercent();
        double minP = data.getMinPercent();
        // Percent lines get their own range, so their heights cannot be compared with the amounts.
        double rangeP = maxP - minP == 0 ? 1 : maxP - minP;
        for (ChartLine line : data.getPercentLines()) {
            paint.setColor(line.getColor());
            drawLine(canvas, line, n, slot, h, maxP, rangeP);
        }
        paint.setColor(0xFF8A8F99);
        for (int i = 0; i < n; i++) {
            String label = labels.get(i).label;
            canvas.drawText(label, i * slot + (slot - paint.measureText(label)) / 2, getHeight() - paint.getTextSize() / 2, paint);
        }
    }

    /** Joins the line's points across the slot centres, measured from max over range. */
    private void drawLine(Canvas canvas, ChartLine line, int n, float slot, float h, double max, double range) {
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
        for (int i = 1; i < Math.min(n, line.getValues().size()); i++) {
            float y0 = (float) (h * ((max - line.getValues().get(i - 1)) / range));
            float y1 = (float) (h * ((max - line.getValues().get(i)) / range));
            // (i - 0.5) * slot is the centre of slot i - 1, so each segment links two neighbouring
            // centres. A line with fewer than two values draws nothing.
            canvas.drawLine((i - 0.5f) * slot, y0, (i + 0.5f) * slot, y1, paint);
        }
    }
}
