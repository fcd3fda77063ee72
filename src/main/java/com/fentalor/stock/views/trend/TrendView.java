/*
 * Draws a compact line chart of one TrendData. The y scale spans the lowest and highest of all
 * prices and the previous close; a dashed grey horizontal marks the previous close, and the
 * polyline joins the prices spread evenly across the width. setData stores the data and
 * invalidates, and onDraw redoes all the scaling on each draw, so nothing is cached between
 * frames.
 */
package com.fentalor.stock.views.trend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.utils.YXUtils;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;
import com.yx.quote.domainmodel.model.quote.data.TrendData;

import java.util.List;

/**
 * A small intraday trend line: the day's prices left to right, scaled between the day's extremes
 * and the previous close (drawn dashed), in the rise or fall colour of the last price.
 */
public class TrendView extends View {

    /** A long press on a trend: the press state (1 pressing, other values released) and the point under it. */
    public interface OnLongPressListener {
        void onLongPressing(int event, TimeSharingData point);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TrendData data;

    public TrendView(Context context) {
        this(context, null);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setColor(0xFF9E9E9E);
        basePaint.setPathEffect(new android.graphics.DashPathEffect(new float[]{4f, 4f}, 0));
    }

    public void setData(TrendData data) {
        this.data = data;
        invalidate();
    }

    public TrendData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<TimeSharingData> points = data == null ? null : data.getDatas();
        // Nothing is drawn when there are no points or before the view has been laid out.
        if (points == null || points.isEmpty() || getWidth() == 0) {
            return;
        }
        double pclose = data.getPclose();
        double high = pclose;
        double low = pclose;
        for (TimeSharingData p : points) {
            high = Math.max(high, p.getPrice());
            low = Math.min(low, p.getPrice());
        }
        // When every price equals the previous close the range is zero; using 1 avoids division by
        // zero and puts the whole line on the bottom edge.
        double range = high - low == 0 ? 1 : high - low;
        float w = getWidth();
        float h = getHeight();
        // y grows downward, so the low maps to h and the high to 0; e.g. close 10, low 9.5, high
        // 10.5 and h 100 give baseY 100 - 0.5 / 1 * 100 = 50.
        float baseY = (float) (h - (pclose - low) / range * h);
        canvas.drawLine(0, baseY, w, baseY, basePaint);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            // Points are spaced evenly by index, not by time; a single point sits at x 0, which
            // also avoids dividing by zero.
            float x = points.size() == 1 ? 0 : w * i / (points.size() - 1);
            float y = (float) (h - (points.get(i).getPrice() - low) / range * h);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // The colour follows the sign and size of the last price minus the previous close, as
        // YXUtils maps it.
        linePaint.setColor(YXUtils.getPriceColorForChange(points.get(points.size() - 1).getPrice() - pclose));
        canvas.drawPath(path, linePaint);
    }
}
