/*
 * Every touch the RecyclerView sees passes through onInterceptTouchEvent into one GestureDetector,
 * which turns it into a tap (onTap) or a long press. The listener never claims the touch stream,
 * so row children keep their own touches. Taps and long presses are mapped to an adapter position
 * and view type: stock rows go to the item callbacks, and other rows are hit-tested against their
 * search and image-search entries. The picked flag links a long press to the next ACTION_DOWN,
 * which reports onDismiss.
 */
package com.fentalor.stock.module.quote.optional.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter;

/**
 * Turns touches on the watch list into its actions: a tap on a stock row opens it, a long press
 * picks it (and the next touch dismisses that pick), and the last row's entries start a search or
 * a photo import.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onDismiss();

        void onDataSetChanged();

        void onSearchClick();

        void onImageSearch();
    }

    private final RecyclerView recyclerView;
    private final ItemListener listener;
    private final GestureDetector detector;
    /**
     * Set by a long press on a stock row and cleared by the next ACTION_DOWN, so onDismiss is
     * reported once per pick.
     */
    private boolean picked;

    public RecyclerClickListener(Context context, RecyclerView recyclerView, ItemListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e);
                // onInterceptTouchEvent ignores the detector's return value, so returning true
                // here does not keep the event from the RecyclerView.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A press on empty space, or on a row without an adapter position, gives
                // NO_POSITION and does nothing.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION
                        && recyclerView.getAdapter().getItemViewType(position) == OptStockAdapter.TYPE_STOCK) {
                    picked = true;
                    listener.onItemLongClick(child, position);
                }
            }
        });
    }

    private void onTap(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return;
        }
        int position = recyclerView.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Stock rows report the whole row. Other rows react only when the touch lands on one of
        // their visible entries, so a tap elsewhere on them is ignored.
        if (recyclerView.getAdapter().getItemViewType(position) == OptStockAdapter.TYPE_STOCK) {
            listener.onItemClick(child, position);
        } else if (hit(child.findViewById(R.id.tv_add_stock), e)) {
            listener.onSearchClick();
        } else if (hit(child.findViewById(R.id.tv_image_search), e)) {
            listener.onImageSearch();
        }
    }

    /**
     * Hit test in RecyclerView coordinates, the same ones the event uses. An entry whose drawing
     * rect maps to (10, 100, 60, 120) catches a touch at (30, 110) but not one at (30, 125). A
     * missing entry, or one that is not VISIBLE, never hits.
     */
    private boolean hit(View view, MotionEvent e) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        recyclerView.offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // The dismiss happens before the detector sees the down event, so the touch that dismisses
        // a pick can itself still become a tap or a new long press.
        if (picked && e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            picked = false;
            listener.onDismiss();
        }
        detector.onTouchEvent(e);
        // Never intercepting leaves the gesture with the RecyclerView and its children; this
        // listener only observes.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
