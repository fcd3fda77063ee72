package com.fentalor.stock.views.linkscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

/**
 * A list whose rows each hold a LinkHorizontalScrollView (id link_scroll_view) that scrolls
 * together with a header's: a scroll of any of them moves the others to the same x, and new rows
 * start at that x. Row taps go to the click callback with the adapter position.
 */
public class LinkRecyclerView extends RecyclerView {

    /** Told which row was tapped. */
    public interface OnClickCallBack {
        void onClick(int position);
    }

    private LinkHorizontalScrollView header;
    private LinkHorizontalScrollView scrolling;
    private int linkedX;
    private OnClickCallBack clickCallBack;

    private final LinkScrollCallBack rowCallBack = new LinkScrollCallBack() {
        @Override
        public void onScroll(LinkHorizontalScrollView view, int scrollX) {
            synScroll(view, scrollX);
        }

        @Override
        public void onScrollStart(LinkHorizontalScrollView view) {
            LinkRecyclerView.this.onScrollStart(view);
        }

        @Override
        public void onScrollEnd() {
            LinkRecyclerView.this.onScrollEnd();
        }
    };

    public LinkRecyclerView(Context context) {
        super(context);
    }

    public LinkRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void linkScrollView(LinkHorizontalScrollView header) {
        this.header = header;
    }

    public void setOnClickCallBack(OnClickCallBack callBack) {
        this.clickCallBack = callBack;
    }

    public int getLinkedX() {
        return linkedX;
    }

    /** Moves the header and every row but the one scrolled (view) to x. */
    public void synScroll(LinkHorizontalScrollView view, int x) {
        linkedX = x;
        if (header != null && header != view) {
            header.syncTo(x);
        }
        for (int i = 0; i < getChildCount(); i++) {
            LinkHorizontalScrollView row = getChildAt(i).findViewById(R.id.link_scroll_view);
            if (row != null && row != view) {
                row.syncTo(x);
            }
        }
    }

    public void onScrollStart(LinkHorizontalScrollView view) {
        scrolling = view;
    }

    public void onScrollEnd() {
        scrolling = null;
    }

    public boolean isLinkScrolling() {
        return scrolling != null;
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        LinkHorizontalScrollView row = child.findViewById(R.id.link_scroll_view);
        if (row != null) {
            row.setScrollCallBack(rowCallBack);
            row.post(() -> row.syncTo(linkedX));
        }
        child.setOnClickListener(v -> {
            int position = getChildAdapterPosition(v);
            if (clickCallBack != null && position != NO_POSITION) {
                clickCallBack.onClick(position);
            }
        });
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        if (child instanceof ViewGroup) {
            LinkHorizontalScrollView row = child.findViewById(R.id.link_scroll_view);
            if (row != null) {
                row.setScrollCallBack(null);
            }
        }
    }
}
