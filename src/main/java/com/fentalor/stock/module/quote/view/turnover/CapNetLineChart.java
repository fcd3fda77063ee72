/*
 * Draws a CapNetChartData as a grey zero line and a blue polyline. The points are spaced evenly
 * across the width, and values are mapped so the data max is at the top and the min at the bottom.
 */
package com.fentalor.stock.module.quote.view.turnover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a CapNetChartData: the zero line and the net inflow over the day.
 */
public class CapNetLineChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CapNetChartData data;

    public CapNetLineChart(Context context) {
        this(context, null);
    }

    public CapNetLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setData(CapNetChartData data) {
        this.data = data;
        invalidate();
    }

    public CapNetChartData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        // A zero range (no points, or all zeros) uses 1 to avoid dividing by zero.
        double range = data.getMax() - data.getMin() == 0 ? 1 : data.getMax() - data.getMin();
        // Zero always lies between min and max, as CapNetChartData builds them, so this y falls
        // within the view. Example: min -2, max 6 and height 80 give range 8 and the zero line at
        // y 60.
        float zero = (float) (getHeight() * data.getMax() / range);
        paint.setColor(0xFFE6E8EB);
        canvas.drawLine(0, zero, getWidth(), zero, paint);
        paint.setColor(0xFF1E5EFF);
        int n = data.getPoints().size();
        // Each pass draws the segment from point i-1 to point i. With fewer than two points
        // nothing is drawn, which also avoids dividing by n - 1 = 0.
        for (int i = 1; i < n; i++) {
            float y0 = (float) (getHeight() * (data.getMax() - data.getPoints().get(i - 1).getNetin()) / range);
            float y1 = (float) (getHeight() * (data.getMax() - data.getPoints().get(i).getNetin()) / range);
            canvas.drawLine(getWidth() * (i - 1f) / (n - 1), y0, getWidth() * (float) i / (n - 1), y1, paint);
        }
    }
}
