/*
 * Lets one listener hear both scroll offsets and touch state. onTouchEvent tracks whether a finger
 * is dragging, and onScrollChanged passes that flag along with each scroll.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** A ScrollView that reports its scrolls and its touch state (1 dragged, 0 idle) to one listener. */
public class ObservableScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChange(ObservableScrollView view, boolean scrolling, int x, int y, int oldx, int oldy);

        void onScrollStateChanged(ObservableScrollView view, int state);
    }

    private ScrollListener listener;
    /**
     * True from ACTION_DOWN through the following moves, until ACTION_UP or ACTION_CANCEL.
     */
    private boolean dragging;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            // scrolling is the drag flag, so a fling that continues after the finger lifts reports
            // false.
            listener.onScrollChange(this, dragging, x, y, oldx, oldy);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Reports only changes: DOWN gives 1, later moves stay silent because dragging is already
        // true, and UP or CANCEL gives 0.
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && !dragging)
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            if (listener != null) {
                listener.onScrollStateChanged(this, dragging ? 1 : 0);
            }
        }
        // The event still reaches ScrollView, so the scrolling itself is unchanged.
        return super.onTouchEvent(ev);
    }
}
