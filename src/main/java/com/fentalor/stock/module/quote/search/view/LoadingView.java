/*
 * Loading state of the photo content area: it inflates view_photo_loading, has no controls, and
 * appears only when show() is called.
 */
package com.fentalor.stock.module.quote.search.view;

import android.view.ViewGroup;

import com.fentalor.stock.R;

/** The photo is being read. */
public class LoadingView extends StatusView {
    public LoadingView(ViewGroup parent) {
        super(parent, R.layout.view_photo_loading);
    }
}
