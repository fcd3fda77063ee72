/*
 * Attaches a PagerSnapHelper whose snap view and fling target are moved to the centre card of a
 * three-card page. It also adds a scroll listener that reports the page of the first visible card
 * each time scrolling settles on a new page.
 */
package com.fentalor.stock.module.quote.market.util;

import android.view.View;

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

    private static int pageCentre(int page, RecyclerView.LayoutManager layoutManager) {
        // Page 2's centre is 2 * 3 + 1 = 7; with 7 items it is capped to the last position, 6.
        return Math.min(page * PAGE_SIZE + PAGE_SIZE / 2, layoutManager.getItemCount() - 1);
    }

    public void attach(RecyclerView recyclerView, OnCommonCallback<Integer> onPageChanged) {
        new PagerSnapHelper() {
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View centre = super.findSnapView(layoutManager);
                if (centre == null) {
                    return null;
                }
                // If the page's centre card is not laid out, snapping falls back to the card
                // PagerSnapHelper picked.
                View pageView = layoutManager.findViewByPosition(pageCentre(layoutManager.getPosition(centre) / PAGE_SIZE, layoutManager));
                return pageView != null ? pageView : centre;
            }

            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                View centre = super.findSnapView(layoutManager);
                if (centre == null) {
                    return RecyclerView.NO_POSITION;
                }
                int position = layoutManager.getPosition(centre);
                boolean forward = layoutManager.canScrollHorizontally() ? velocityX > 0 : velocityY > 0;
                // A forward fling rounds the page up and a backward one rounds it down: from
                // centre position 4, forward gives (4 + 2) / 3 = 2 and backward gives (4 - 2) / 3
                // = 0.
                int page = forward ? (position + PAGE_SIZE - 1) / PAGE_SIZE : (position - PAGE_SIZE + 1) / PAGE_SIZE;
                return pageCentre(Math.max(page, 0), layoutManager);
            }
        }.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at -1 so that the first settle also reports page 0.
            private int page = -1;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && rv.getLayoutManager() instanceof LinearLayoutManager) {
                    int first = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                    // An empty list gives -1 from findFirstVisibleItemPosition, counted as page 0;
                    // a first card at 4 gives page 1.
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
