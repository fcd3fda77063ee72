package com.fentalor.stock.views.hvscroll;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of the rank and warrant screens: rows wider than the screen, scrolled by the list.
 */
public class HVSRecyclerView extends RecyclerView {

    public HVSRecyclerView(Context context) {
        super(context);
    }

    public HVSRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HVSRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
