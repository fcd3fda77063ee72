package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * A daily analysis chart: one figure a day drawn as a line (oldest left), older pages added in
 * front. After each page it tells its listener how many days it holds (onLoadMore); a touch shows
 * the day under the finger (onCrossChanged, null when the finger leaves if auto-hide is on).
 */
public class EconomicView extends View {

    public interface OnKLineListener {
        void onLoadMore(int count, int size, int from, boolean direction);

        void onCrossChanged(int type, KLinePoint point, KLinePoint preKline, boolean direction);
    }

    private final List<KLinePoint> points = new ArrayList<>();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnKLineListener listener;
    private Stock stock;
    private boolean autoHideCrossLine;
    private int textHeight;

    public EconomicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3);
    }

    public void clear() {
        points.clear();
        invalidate();
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public void setAutoHideCrossLine(boolean autoHide) {
        this.autoHideCrossLine = autoHide;
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    /** The height kept below the chart for the date labels. */
    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
        paint.setTextSize(textHeight * 0.6f);
    }

    public void setOnKLineListener(OnKLineListener listener) {
        this.listener = listener;
    }

    /** Adds older days (oldest first) in front of those held. */
    public void addOlder(List<KLinePoint> older) {
        points.addAll(0, older);
        invalidate();
        if (listener != null) {
            listener.onLoadMore(older.size(), points.size(), 0, true);
        }
    }

    public List<KLinePoint> getPoints() {
        return points;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points.isEmpty() || listener == null) {
            return false;
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoHideCrossLine) {
            listener.onCrossChanged(0, null, null, false);
            return true;
        }
        int i = Math.max(0, Math.min(points.size() - 1, (int) (event.getX() / Math.max(1, getWidth()) * points.size())));
        listener.onCrossChanged(0, points.get(i), i > 0 ? points.get(i - 1) : null, event.getX() < getWidth() / 2f);
        return true;
    }

    /** Whether the days are drawn as bars rather than a line. */
    protected boolean drawsBars() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        double max = 0;
        for (KLinePoint p : points) {
            max = Math.max(max, p.value);
        }
        float h = getHeight() - textHeight;
        float step = getWidth() / (float) points.size();
        paint.setColor(Color.rgb(0x2F, 0x6F, 0xD6));
        for (int i = 0; i < points.size(); i++) {
            float y = (float) (h - points.get(i).value / (max == 0 ? 1 : max) * h * 0.9);
            float x = i * step + step / 2;
            if (drawsBars()) {
                canvas.drawRect(x - step / 3, y, x + step / 3, h, paint);
            } else if (i > 0) {
                canvas.drawLine(x - step, (float) (h - points.get(i - 1).value / (max == 0 ? 1 : max) * h * 0.9), x, y, paint);
            }
        }
        paint.setColor(Color.GRAY);
        canvas.drawText(String.valueOf(points.get(0).date), 0, getHeight() - 2, paint);
    }
}
