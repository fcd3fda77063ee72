package com.fentalor.stock.module.quote.stockquote.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A grid of name/value items (the concept grid): setColumnCount starts a new grid, each
 * addItemView adds a name (clickable when asked) whose value setItemValue writes.
 */
public class HandicapView extends GridLayout {

    public HandicapView(Context context) {
        super(context);
    }

    public HandicapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Clears the grid and lays the next items out in the given number of columns. */
    @Override
    public void setColumnCount(int columnCount) {
        removeAllViews();
        super.setColumnCount(columnCount);
    }

    public void addItemView(String name, boolean clickable, OnClickListener listener) {
        LinearLayout item = new LinearLayout(getContext());
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(0, 8, 24, 8);
        TextView nameView = new TextView(getContext());
        nameView.setText(name);
        TextView valueView = new TextView(getContext());
        valueView.setPadding(16, 0, 0, 0);
        item.addView(nameView);
        item.addView(valueView);
        if (clickable) {
            item.setOnClickListener(listener);
        }
        LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
        params.width = 0;
        addView(item, params);
    }

    public void setItemValue(int index, String value, int color) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        TextView valueView = (TextView) ((LinearLayout) getChildAt(index)).getChildAt(1);
        valueView.setText(value);
        valueView.setTextColor(color);
    }
}
