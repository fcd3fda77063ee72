/*
 * Shows four report periods as a white vertical list in a popup, pairing fixed period values with
 * the finance_periods labels, one tappable row each. showAsDropDown colors the row whose value
 * equals the selected one. A tap records the value, tells the listener and closes the popup, and
 * the dimming that setAlphaBack turns on is applied on show and undone in dismiss.
 */
package com.fentalor.stock.module.quote.stockquote.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A drop-down of report periods (annual "4", interim "2", third quarter "3", first quarter
 * "1"). The caller tells which value is chosen and for which tab; a pick goes to the listener
 * with the SortOption and the popup closes.
 */
public class SortPopupWindow extends PopupWindow {

    /** Told the position and the SortOption picked. */
    public interface OnSortSelectListener {
        /**
         * option is always the SortOption of the tapped row.
         */
        void onSelected(int position, Object option);
    }

    /** One period: its value and its label. */
    public static class SortOption {
        private final String value;
        private final String label;

        public SortOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Holds only SortOption items, in row order; getData hands out this same list.
     */
    private final List<Object> data = new ArrayList<>();
    private final LinearLayout list;
    private final OnSortSelectListener listener;
    /**
     * Compared by value in showAsDropDown; null or an unknown value highlights no row.
     */
    private String selected;
    private int currentTab;
    private boolean alphaBack;

    public SortPopupWindow(Context context, int type, OnSortSelectListener listener) {
        super(context);
        this.listener = listener;
        String[] values = {"4", "2", "3", "1"};
        // Labels are paired with values by index, so the array needs at least four entries; extra
        // entries are ignored and fewer throw.
        String[] labels = ResourceUtils.getStringArray(R.array.finance_periods);
        for (int i = 0; i < values.length; i++) {
            data.add(new SortOption(values[i], labels[i]));
        }
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < data.size(); i++) {
            TextView item = new TextView(context);
            item.setText(((SortOption) data.get(i)).getLabel());
            item.setGravity(Gravity.CENTER);
            item.setMinHeight(UIUtil.dip2px(40));
            // Copied into a local so that each row's listener keeps its own index.
            int position = i;
            item.setOnClickListener(v -> pick(position));
            list.addView(item);
        }
        setContentView(list);
        setWidth(UIUtil.dip2px(120));
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background together with outside touch and focus lets the popup close on a
        // tap outside it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void pick(int position) {
        SortOption option = (SortOption) data.get(position);
        // Stored so that the next showAsDropDown highlights this pick.
        selected = option.getValue();
        if (listener != null) {
            listener.onSelected(position, option);
        }
        // The listener runs before the popup closes and the background is restored.
        dismiss();
    }

    /** Dims the screen behind the popup while it shows. */
    public void setAlphaBack(boolean alphaBack) {
        this.alphaBack = alphaBack;
    }

    /** The chosen value and the tab the next pick is for. */
    public void setSelected(String value, int tab) {
        selected = value;
        // currentTab is only stored here, for getCurrentTab to return.
        currentTab = tab;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public List<Object> getData() {
        return data;
    }

    @Override
    public void showAsDropDown(View anchor) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // For example, after setSelected("2", tab) the second row, interim, turns colorAccent
            // and the others textColorPrimary.
            boolean chosen = Objects.equals(((SortOption) data.get(i)).getValue(), selected);
            ((TextView) list.getChildAt(i)).setTextColor(ResourceUtils.getColor(chosen ? R.color.colorAccent : R.color.textColorPrimary));
        }
        // Dimming to 0.6 needs an Activity context; with any other context the popup shows without
        // it.
        if (alphaBack && anchor.getContext() instanceof Activity) {
            UIUtil.setBackgroundAlpha((Activity) anchor.getContext(), 0.6f);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        // Restores full alpha on every dismiss, including the one that follows a pick.
        if (alphaBack && getContentView().getContext() instanceof Activity) {
            UIUtil.setBackgroundAlpha((Activity) getContentView().getContext(), 1f);
        }
        super.dismiss();
    }
}
