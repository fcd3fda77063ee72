package com.fentalor.stock.views.hvscroll;

/**
 * The rows' default long-press handling: a long press has no action of its own on these lists, so it
 * is left to the list (not consumed).
 */
public final class ScrollItemHelper {

    private ScrollItemHelper() {
    }

    public static boolean handleLongClick(RankItemListener listener, int position) {
        return false;
    }
}
