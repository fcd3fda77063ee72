package com.fentalor.stock.module.quote.search.bean;

import android.view.View;

import searchitem.SearchItem;

/** A section title of the global search results; the arrow shows when the section has more. */
public class SearchItemTitle implements SearchItem {
    public String title;
    public boolean hasMore;

    public SearchItemTitle(String title, boolean hasMore) {
        this.title = title;
        this.hasMore = hasMore;
    }

    public int visibility() {
        return hasMore ? View.VISIBLE : View.GONE;
    }
}
