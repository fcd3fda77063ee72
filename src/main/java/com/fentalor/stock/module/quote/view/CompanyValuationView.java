/*
 * Plots one value per day as a connected line and draws the last day's two deviation bands and
 * mean as full-width horizontal lines. The scale runs between the lowest and highest of all values
 * and both bands. setValuationData replaces the days and reverses them. onDraw reads that reversed
 * list and takes the bands and mean from its final entry.
 */
package com.fentalor.stock.module.quote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.module.quote.stockquote.api.response.ValuationResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A valuation metric by day (oldest left) over its mean (grey) and its one-deviation range (light grey). */
public class CompanyValuationView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ValuationResponse.ListBean> days = new ArrayList<>();

    public CompanyValuationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public void setValuationData(ValuationResponse data) {
        days.clear();
        if (data != null && data.getBeanList() != null) {
            days.addAll(data.getBeanList());
            // Reverses the response order, so the response's first entry is drawn rightmost and
            // supplies the bands and mean.
            Collections.reverse(days);
        }
        invalidate();
    }

    /** The days drawn, oldest first. */
    public List<ValuationResponse.ListBean> getDays() {
        return days;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (days.isEmpty()) {
            return;
        }
        ValuationResponse.ListBean last = days.get(days.size() - 1);
        // Starting from the bands rather than the first value keeps both band lines inside the
        // plotted range.
        double max = last.getStdUp();
        double min = last.getStdDown();
        for (ValuationResponse.ListBean day : days) {
            max = Math.max(max, day.getValue());
            min = Math.min(min, day.getValue());
        }
        double range = max - min == 0 ? 1 : max - min;
        float h = getHeight();
        paint.setColor(Color.LTGRAY);
        for (double band : new double[]{last.getStdUp(), last.getStdDown()}) {
            // Value to pixel: with min 10, max 30 and 200 px, a value of 20 lands at y 100, and
            // higher values sit nearer the top. A zero range is replaced by 1.
            float y = (float) (h - (band - min) / range * h);
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        paint.setColor(Color.GRAY);
        float mean = (float) (h - (last.getMean() - min) / range * h);
        canvas.drawLine(0, mean, getWidth(), mean, paint);
        paint.setColor(Color.rgb(0x2F, 0x6F, 0xD6));
        // A single day gives a step of 0, and the loop below draws no segment.
        float step = days.size() > 1 ? getWidth() / (float) (days.size() - 1) : 0;
        for (int i = 1; i < days.size(); i++) {
            canvas.drawLine((i - 1) * step, (float) (h - (days.get(i - 1).getValue() - min) / range * h),
                    i * step, (float) (h - (days.get(i).getValue() - min) / range * h), paint);
        }
    }
}
