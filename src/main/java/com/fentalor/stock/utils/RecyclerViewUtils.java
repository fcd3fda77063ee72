package com.fentalor.stock.utils;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/** Common set-up of the app's lists. */
public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /** A list whose rows change in place: no change animation (no flicker on polling), fixed size. */
    public static void initRecyclerView(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.setHasFixedSize(true);
    }

    /** initRecyclerView without over-scroll glow. */
    public static void applyDefaultStyle(RecyclerView recyclerView) {
        initRecyclerView(recyclerView);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    public static void init(RecyclerView recyclerView) {
        initRecyclerView(recyclerView);
    }
}
