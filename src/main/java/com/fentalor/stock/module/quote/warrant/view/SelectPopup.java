/*
 * An abstract multi-select drop-down whose subclasses supply getItemText for each item.
 * refreshRows builds the rows from the item list whenever the row count no longer matches it, and
 * then repaints every check mark from selectedSet. The set holds row indices: a row tap toggles
 * its index, Reset empties the set, and Confirm hands the listener a copy with refresh true.
 * setSelectedSet and clearSelection let the caller restore or clear the ticks.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.yx.basic.utils.UIUtil;

import java.util.List;
import java.util.TreeSet;

/**
 * A drop-down of options to tick (several at once); "Confirm" tells the listener the ticked
 * rows' indices, "Reset" clears them. A dismissal calls onDismiss.
 */
public abstract class SelectPopup<T> extends PopupWindow {

    /** Told the ticked rows; refresh false lets the caller apply more before fetching. */
    public interface OnSelectListener {
        void onSelectChanged(TreeSet<Integer> set, SelectPopup popup, boolean refresh);
    }

    private final List<T> items;
    private final OnSelectListener listener;
    private final LinearLayout rows;
    /**
     * Holds indices into items, kept sorted by the TreeSet; setSelectedSet replaces it instead of
     * clearing it.
     */
    private TreeSet<Integer> selectedSet = new TreeSet<>();

    public SelectPopup(Context context, List<T> items, OnSelectListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
        LinearLayout buttons = new LinearLayout(context);
        TextView reset = button(context, R.string.warrant_filter_reset);
        reset.setOnClickListener(v -> {
            selectedSet.clear();
            refreshRows();
        });
        TextView confirm = button(context, R.string.warrant_filter_confirm);
        confirm.setId(R.id.select_popup_confirm);
        // A copy is passed so the listener can keep it while later taps change selectedSet, and
        // this click does not dismiss the popup itself.
        confirm.setOnClickListener(v -> listener.onSelectChanged(new TreeSet<>(selectedSet), this, true));
        buttons.addView(reset, new LinearLayout.LayoutParams(0, UIUtil.dip2px(44), 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, UIUtil.dip2px(44), 1));
        root.addView(buttons);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(this::onDismiss);
    }

    private static TextView button(Context context, int text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public abstract String getItemText(T item);

    public void onDismiss() {
    }

    /**
     * Returns the live set rather than a copy, so a caller's changes appear at the next
     * refreshRows.
     */
    public TreeSet<Integer> getSelectedSet() {
        return selectedSet;
    }

    public void setSelectedSet(TreeSet<Integer> set) {
        // A null set resets to empty; otherwise a copy is kept, so later taps leave the caller's
        // set unchanged.
        selectedSet = set == null ? new TreeSet<>() : new TreeSet<>(set);
        refreshRows();
    }

    public void clearSelection() {
        selectedSet.clear();
        refreshRows();
    }

    private void refreshRows() {
        // Uses the content view's context, which exists once the constructor has called
        // setContentView.
        Context context = getContentView().getContext();
        // Rows are built only when their count differs from items.size(), as on the first call
        // with 0 rows; otherwise only the check marks below are updated.
        if (rows.getChildCount() != items.size()) {
            rows.removeAllViews();
            for (int i = 0; i < items.size(); i++) {
                CheckedTextView row = new CheckedTextView(context);
                row.setText(getItemText(items.get(i)));
                row.setMinHeight(UIUtil.dip2px(40));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(UIUtil.dip2px(16), 0, UIUtil.dip2px(16), 0);
                int index = i;
                row.setOnClickListener(v -> {
                    // remove returns false when the index was not ticked, so this one step both
                    // unticks and ticks.
                    if (!selectedSet.remove(index)) {
                        selectedSet.add(index);
                    }
                    refreshRows();
                });
                rows.addView(row);
            }
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((CheckedTextView) rows.getChildAt(i)).setChecked(selectedSet.contains(i));
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The rows are brought in line with the items and the current set before the window
        // appears.
        refreshRows();
        super.showAsDropDown(anchor);
    }
}
