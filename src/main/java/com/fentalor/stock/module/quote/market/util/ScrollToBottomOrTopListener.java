package com.fentalor.stock.module.quote.market.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onReachEnd when a vertical list is scrolled down to its last row.
 */
public abstract class ScrollToBottomOrTopListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onReachEnd();
        }
    }

    public abstract void onReachEnd();
}
