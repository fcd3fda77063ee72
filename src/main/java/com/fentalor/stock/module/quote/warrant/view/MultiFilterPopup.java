/*
 * Builds a drop-down in code: three filter categories, each a title over a row of three
 * CheckedTextView range options, then a confirm button. Taps on an option go through select, which
 * keeps at most one chosen index per category in chosen and ticks only that option. Tapping the
 * ticked option again clears its category. Confirm calls apply, which turns each chosen index into
 * a ConditionBean from RANGES and hands the listener a new FilterBean that carries only moneyness,
 * leverage_ratio and outstanding_ratio; the popup then dismisses.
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
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.utils.UIUtil;

/**
 * The warrant list's further filters: per category (0 moneyness %, 1 leverage, 2 outstanding
 * ratio %) one range to choose; "Confirm" applies them to the listener's filter.
 */
public class MultiFilterPopup extends PopupWindow {

    /** Told the filter with the chosen ranges. */
    public interface OnMultiFilterListener {
        void onFilterChanged(WarrantRequest.FilterBean filter);
    }

    /** Per category its ranges {min, max} (0 = open end). */
    private static final long[][][] RANGES = {
            {{0, 10}, {10, 30}, {30, 0}},
            {{0, 5}, {5, 10}, {10, 0}},
            {{0, 20}, {20, 50}, {50, 0}},
    };
    /**
     * These are the label arrays per category, in the same order as RANGES, and each needs at
     * least as many entries as that category has ranges.
     */
    private static final int[] TITLES = {R.array.warrant_moneyness_ranges, R.array.warrant_leverage_ranges, R.array.warrant_outstanding_ranges};

    private final OnMultiFilterListener listener;
    /**
     * Holds the chosen option index per category, with -1 meaning none, so all three start
     * unchosen.
     */
    private final int[] chosen = {-1, -1, -1};
    /**
     * Children alternate between a category's title and its options row, with the confirm button
     * last; select relies on this order to find a category's row at child category*2+1.
     */
    private final LinearLayout root;

    public MultiFilterPopup(Context context, OnMultiFilterListener listener) {
        super(context);
        this.listener = listener;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        String[] names = ResourceUtils.getStringArray(R.array.warrant_filter_categories);
        for (int c = 0; c < RANGES.length; c++) {
            TextView title = new TextView(context);
            title.setText(names[c]);
            title.setPadding(UIUtil.dip2px(16), UIUtil.dip2px(8), 0, 0);
            root.addView(title);
            LinearLayout options = new LinearLayout(context);
            String[] labels = ResourceUtils.getStringArray(TITLES[c]);
            for (int s = 0; s < RANGES[c].length; s++) {
                CheckedTextView option = new CheckedTextView(context);
                option.setText(labels[s]);
                option.setGravity(Gravity.CENTER);
                // The loop indices are copied into locals so the click lambda can capture them.
                int category = c;
                int sub = s;
                option.setOnClickListener(v -> {
                    // Tapping the option that is already chosen passes -1, which deselects the
                    // category.
                    select(category, chosen[category] == sub ? -1 : sub);
                });
                // Zero width with weight 1 splits the row evenly among the options.
                options.addView(option, new LinearLayout.LayoutParams(0, UIUtil.dip2px(40), 1));
            }
            root.addView(options);
        }
        TextView confirm = new TextView(context);
        confirm.setId(R.id.select_popup_confirm);
        confirm.setText(R.string.warrant_filter_confirm);
        confirm.setGravity(Gravity.CENTER);
        confirm.setMinHeight(UIUtil.dip2px(44));
        confirm.setOnClickListener(v -> {
            apply();
            dismiss();
        });
        root.addView(confirm);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(this::onDismiss);
    }

    public void onDismiss() {
    }

    public boolean hasSelection() {
        for (int c : chosen) {
            if (c >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Chooses one range of a category (-1 none). */
    public void select(int category, int subCategory) {
        if (category < 0 || category >= chosen.length) {
            return;
        }
        // Any out-of-range subCategory, such as 5 or -2, is stored as -1, so range never indexes
        // past RANGES.
        chosen[category] = subCategory >= 0 && subCategory < RANGES[category].length ? subCategory : -1;
        // Category 2's options row sits at child 5, after its title at child 4; the loop then
        // ticks only the chosen option, or none when the choice is -1.
        LinearLayout options = (LinearLayout) root.getChildAt(category * 2 + 1);
        for (int s = 0; s < options.getChildCount(); s++) {
            ((CheckedTextView) options.getChildAt(s)).setChecked(s == chosen[category]);
        }
    }

    private WarrantRequest.FilterBean.ConditionBean range(int category) {
        int sub = chosen[category];
        // An unchosen category yields null and leaves that filter field unset. For example,
        // category 1 with option 2 gives {10, 0}: leverage from 10 with an open top.
        return sub < 0 ? null : new WarrantRequest.FilterBean.ConditionBean(RANGES[category][sub][0], RANGES[category][sub][1]);
    }

    /** Tells the listener the chosen ranges. */
    public void apply() {
        // A fresh FilterBean is built each time, so issuer, type and the other ranges stay null
        // rather than being carried over.
        WarrantRequest.FilterBean filter = new WarrantRequest.FilterBean();
        filter.moneyness = range(0);
        filter.leverage_ratio = range(1);
        filter.outstanding_ratio = range(2);
        listener.onFilterChanged(filter);
    }

    /** Shows the popup with the ranges of the current filter. */
    public void show(View anchor, WarrantRequest.FilterBean current) {
        showAsDropDown(anchor);
    }
}
