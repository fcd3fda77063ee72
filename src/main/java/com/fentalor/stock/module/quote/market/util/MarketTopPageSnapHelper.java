package com.fentalor.stock.module.quote.market.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yx.basic.common.callback.OnCommonCallback;

/**
 * Pages a horizontal card list three cards at a time and reports the page shown when scrolling
 * stops.
 */
public class MarketTopPageSnapHelper {
    private static final int PAGE_SIZE = 3;

    public void attach(RecyclerView recyclerView, OnCommonCallback<Integer> onPageChanged) {
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int page = -1;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv.getLayoutManager() instanceof LinearLayoutManager) {
                    int first = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                    int current = Math.max(first, 0) / PAGE_SIZE;
                    if (current != page) {
                        page = current;
                        onPageChanged.callback(current);
                    }
                }
            }
        });
    }
}
