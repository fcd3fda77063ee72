/*
 * Draws the day's price line against a grey previous-close line, scaled to fit the view.
 * quoteInfoObserver stores the previous close on every quote. It refetches the points from the
 * view model only when the quote's "time/level" key changes, and each reply replaces the points
 * and triggers a redraw. onDestroy disposes the pending request, and setViewModel must be called
 * before quotes take effect.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.fentalor.stock.module.quote.stockquote.StockDetailViewModel;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.TimeSharingData;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/** The intraday chart: the price line over the previous close (grey), read again when the quote moves on. */
public class StockTimeSharingView extends View implements DefaultLifecycleObserver {

    public final Observer<QuoteInfo> quoteInfoObserver = this::onQuote;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StockDetailViewModel viewModel;
    /**
     * Replaced as a whole by each reply and never edited in place; it starts empty, so nothing is
     * drawn before the first reply.
     */
    private List<TimeSharingData> points = new ArrayList<>();
    /**
     * Updated on every quote, but the chart shows the new value only at the next invalidate.
     */
    private double pclose;
    private String readAt;
    private Disposable request;

    public StockTimeSharingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setViewModel(StockDetailViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /** The points drawn. */
    public List<TimeSharingData> getPoints() {
        return points;
    }

    private void onQuote(QuoteInfo info) {
        pclose = info.getQuote_data().getPclose();
        String at = info.getQuote_data().getTime() + "/" + info.getLevel();
        if (at.equals(readAt) || viewModel == null) {
            return;
        }
        readAt = at;
        if (request != null) {
            request.dispose();
        }
        // Disposing the old request keeps a late reply from overwriting newer points; an error
        // clears the key so the next quote retries.
        request = viewModel.requestTimeSharing().subscribe(list -> {
            points = list;
            invalidate();
        }, e -> readAt = null);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (request != null) {
            request.dispose();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        // The range starts at the previous close, so the grey line always falls inside the view.
        double min = pclose;
        double max = pclose;
        for (TimeSharingData p : points) {
            min = Math.min(min, p.getPrice());
            max = Math.max(max, p.getPrice());
        }
        // When every price equals the previous close the range is 0; 1 is used instead to avoid
        // dividing by zero, and both lines then sit at the bottom.
        double range = max - min == 0 ? 1 : max - min;
        float h = getHeight();
        // Example: width 300 and 4 points put x at 0, 100, 200 and 300; a single point gives step
        // 0 and only a moveTo, so no line shows.
        float step = points.size() > 1 ? getWidth() / (float) (points.size() - 1) : 0;
        paint.setColor(Color.GRAY);
        // Example: close 10, prices from 9.5 to 10.5 and height 200 give range 1, so the grey line
        // is at y 200 - 0.5 × 200 = 100.
        float base = (float) (h - (pclose - min) / range * h);
        canvas.drawLine(0, base, getWidth(), base, paint);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            // Higher prices map to smaller y, since canvas y grows downward.
            float y = (float) (h - (points.get(i).getPrice() - min) / range * h);
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * step, y);
            }
        }
        paint.setColor(Color.rgb(0x2F, 0x6F, 0xD6));
        canvas.drawPath(path, paint);
    }
}
