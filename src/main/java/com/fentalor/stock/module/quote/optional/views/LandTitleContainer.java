package com.fentalor.stock.module.quote.optional.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The title row of a sortable list: each child (then each external view added) is a column. A tap on a
 * column sorts by it: descending first, then ascending, then (unless double status) unsorted; the other
 * columns go back to unsorted. States: 0 unsorted, 1 ascending, 2 descending. A column's state shows as
 * selected (sorted) and activated (descending).
 */
public class LandTitleContainer extends LinearLayout {

    /** A column's sort state changed by a tap: the column index and its new state. */
    public interface OnStateChangeListener {
        void onStateChanged(int column, int state);
    }

    private final List<View> externalViews = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private boolean doubleStatus;
    private OnStateChangeListener listener;

    public LandTitleContainer(Context context) {
        super(context);
    }

    public LandTitleContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /** Two states only (descending and ascending), no way back to unsorted. */
    public void setDoubleStatus(boolean doubleStatus) {
        this.doubleStatus = doubleStatus;
    }

    public void addExternalView(TextView view) {
        if (!externalViews.contains(view)) {
            externalViews.add(view);
        }
    }

    public void setChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /** Makes every column tappable. */
    public void registerListener() {
        List<View> columns = columns();
        while (states.size() < columns.size()) {
            states.add(0);
        }
        for (int i = 0; i < columns.size(); i++) {
            final int column = i;
            columns.get(i).setOnClickListener(v -> {
                if (!v.isEnabled()) {
                    return;
                }
                int next;
                switch (states.get(column)) {
                    case 2:
                        next = 1;
                        break;
                    case 1:
                        next = doubleStatus ? 2 : 0;
                        break;
                    default:
                        next = 2;
                        break;
                }
                reSetChildState(column, next);
                if (listener != null) {
                    listener.onStateChanged(column, next);
                }
            });
        }
    }

    /** Sets one column's state and clears the others, without telling the listener. */
    public void reSetChildState(int column, int state) {
        List<View> columns = columns();
        states.clear();
        for (int i = 0; i < columns.size(); i++) {
            int s = i == column ? state : 0;
            states.add(s);
            columns.get(i).setSelected(s != 0);
            columns.get(i).setActivated(s == 2);
        }
    }

    private List<View> columns() {
        List<View> columns = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            columns.add(getChildAt(i));
        }
        columns.addAll(externalViews);
        return columns;
    }
}
