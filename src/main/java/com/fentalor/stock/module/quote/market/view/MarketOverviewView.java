/*
 * Draws one bar per count in onDraw. Each bar gets an equal slot of the width, its height is its
 * count against the largest count, and its colour comes from its offset from the middle index.
 * updateData copies the array and requests a redraw.
 */
package com.fentalor.stock.module.quote.market.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.utils.YXUtils;

/**
 * Bars of how many stocks fall in each change-rate band, falls on the left, rises on the right.
 */
public class MarketOverviewView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] counts = new int[0];

    public MarketOverviewView(Context context) {
        this(context, null);
    }

    public MarketOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateData(int[] counts) {
        // Copying keeps the caller's later edits out of the drawn bars; null becomes an empty
        // array, which draws nothing.
        this.counts = counts == null ? new int[0] : counts.clone();
        invalidate();
    }

    public int[] getCounts() {
        return counts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (counts.length == 0 || getWidth() == 0) {
            return;
        }
        // Starting at 1 keeps the divisor positive when all counts are 0, so every bar is then
        // flat.
        int max = 1;
        for (int c : counts) {
            max = Math.max(max, c);
        }
        float slot = getWidth() / (float) counts.length;
        // With 11 counts the middle is 5, so index 2 passes -3 to the colour lookup, index 8
        // passes 3 and index 5 passes 0.
        int middle = counts.length / 2;
        for (int i = 0; i < counts.length; i++) {
            paint.setColor(YXUtils.getPriceColorForChange(i - middle));
            float top = getHeight() - getHeight() * counts[i] / (float) max;
            // Each bar leaves 20% of its slot empty on either side and fills the middle 60%.
            canvas.drawRect(i * slot + slot * 0.2f, top, (i + 1) * slot - slot * 0.2f, getHeight(), paint);
        }
    }
}
