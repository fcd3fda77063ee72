package com.fentalor.stock.views.linkscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports its scrolling, so a header and the rows of a list can
 * scroll together. Scrolls set by the link itself (syncTo) are not reported again.
 */
public class LinkHorizontalScrollView extends HorizontalScrollView {

    private LinkScrollCallBack callBack;
    private boolean syncing;

    public LinkHorizontalScrollView(Context context) {
        super(context);
    }

    public LinkHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallBack(LinkScrollCallBack callBack) {
        this.callBack = callBack;
    }

    /** Scrolls to x as the link asks, without reporting it. */
    public void syncTo(int x) {
        if (getScrollX() == x) {
            return;
        }
        syncing = true;
        scrollTo(x, 0);
        syncing = false;
    }

    /** Scrolls back to the start, and so does every view linked to this one. */
    public void flingBack() {
        smoothScrollTo(0, 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!syncing && callBack != null) {
            callBack.onScroll(this, l);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (callBack != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                callBack.onScrollStart(this);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                callBack.onScrollEnd();
            }
        }
        return super.onTouchEvent(ev);
    }
}
