package com.fentalor.stock.module.quote.search.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** One state of a content area (loading, error, empty, result): show() puts it there alone. */
public abstract class StatusView {

    protected final ViewGroup parent;
    protected final View view;

    protected StatusView(ViewGroup parent, int layoutRes) {
        this.parent = parent;
        this.view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    public void show() {
        parent.removeAllViews();
        parent.addView(view);
    }

    public View getView() {
        return view;
    }
}
