/*
 * Feeds the touches the RecyclerView passes it to a GestureDetector. On a single tap over a child
 * with a valid adapter position, it hands that position to the callback. attach must be used to
 * register it, since the tap handler reads the list from the field that attach sets.
 */
package com.fentalor.stock.module.quote.market.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.common.callback.OnCommonCallback;

/**
 * Reports the position of a tapped card of a horizontal card list.
 */
public class IndexItemClickListener implements RecyclerView.OnItemTouchListener {
    private final GestureDetector detector;
    private final OnCommonCallback<Integer> callback;
    private RecyclerView recyclerView;

    public IndexItemClickListener(Context context, OnCommonCallback<Integer> callback) {
        this.callback = callback;
        this.detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        // Returning true marks the tap handled; a tap between cards, or on a card
                        // without a position, returns false and calls nothing.
                        IndexItemClickListener.this.callback.callback(position);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void attach(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        detector.onTouchEvent(e);
        // Never intercepts, so scrolling and the cards' own touch handling go on and onTouchEvent
        // is not called.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
