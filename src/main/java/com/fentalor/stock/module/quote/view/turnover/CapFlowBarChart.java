/*
 * Draws one bar per entry in equal slots across the width, with the entry's label centred under
 * it. setData stores the data and invalidates. onDraw scales each bar against the data's max and
 * leaves 1.5 text heights at the bottom for the labels.
 */
package com.fentalor.stock.module.quote.view.turnover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical bars of a CapFlowBarData, each as tall as its share of the data's maximum, with the
 * labels under them.
 */
public class CapFlowBarChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CapFlowBarData data;

    public CapFlowBarChart(Context context) {
        this(context, null);
    }

    public CapFlowBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Label text is 10 scaled pixels, so it follows the user's font scale.
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(CapFlowBarData data) {
        this.data = data;
        invalidate();
    }

    public CapFlowBarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getEntries().isEmpty()) {
            return;
        }
        int n = data.getEntries().size();
        // Example: width 300 and 3 entries give slots of 100, with bar 0 spanning x 25 to 75, the
        // middle half of its slot.
        float slot = getWidth() / (float) n;
        float bottom = getHeight() - paint.getTextSize() * 1.5f;
        for (int i = 0; i < n; i++) {
            CapFlowBarData.Entry entry = data.getEntries().get(i);
            // Example: bottom 160, value 50 and max 200 give height 40; a max of 0 or less draws
            // no bars but still draws the labels.
            float height = data.getMax() <= 0 ? 0 : (float) (bottom * entry.getValue() / data.getMax());
            paint.setColor(entry.getColor());
            canvas.drawRect(i * slot + slot * 0.25f, bottom - height, i * slot + slot * 0.75f, bottom, paint);
            paint.setColor(0xFF8A8F99);
            String label = entry.getLabel() == null ? "" : entry.getLabel();
            // A null label prints as empty text, and the baseline sits a third of the text size
            // above the bottom.
            canvas.drawText(label, i * slot + (slot - paint.measureText(label)) / 2, getHeight() - paint.getTextSize() / 3, paint);
        }
    }
}
