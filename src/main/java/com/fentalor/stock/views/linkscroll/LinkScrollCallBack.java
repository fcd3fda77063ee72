package com.fentalor.stock.views.linkscroll;

/**
 * Told when a linked horizontal scroll view scrolls, and when the user starts and ends a scroll.
 */
public interface LinkScrollCallBack {

    void onScroll(LinkHorizontalScrollView view, int scrollX);

    void onScrollStart(LinkHorizontalScrollView view);

    void onScrollEnd();
}
