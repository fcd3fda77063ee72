/*
 * Builds a date-range popup entirely in code from a Builder's settings: a title, a grid of
 * quick-range options, two number inputs for a custom start and end, an optional tip, and cancel
 * and confirm buttons. selected tracks the chosen quick option, or -1. Tapping an option sets it
 * and focusing either input clears it, so at confirm only one path applies. confirm either reports
 * the quick option or parses and checks the typed dates; when the check fails it shows a toast and
 * stays open.
 */
package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The order-date filter: quick ranges in a grid and a custom range (start and end, yyyyMMdd)
 * within the allowed dates and the longest span. Confirm reports a quick range as (index, label,
 * null, null) and a custom one as (6, null, start, end).
 */
public class DateFilterPop extends PopupWindow {

    /**
     * Flag reported for a custom range; quick ranges are reported by their zero-based index.
     */
    public static final int FLAG_CUSTOM = 6;

    /** What confirm chose. */
    public interface OnDateSelectedListener {
        void onSelected(int flag, String type, Date start, Date end);
    }

    private final Builder b;
    private final List<TextView> quickViews = new ArrayList<>();
    private final EditText startInput;
    private final EditText endInput;
    /**
     * Index into Builder.quick of the chosen quick option, or -1 when the custom range applies.
     */
    private int selected = -1;

    private DateFilterPop(Builder builder) {
        // The last argument makes the popup focusable, which the text inputs need in order to
        // receive the keyboard.
        super(new LinearLayout(builder.activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        b = builder;
        Activity a = builder.activity;
        LinearLayout root = (LinearLayout) getContentView();
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);
        // A zero resource id means unset throughout the Builder; here the background is then left
        // as it is.
        if (b.background != 0) {
            root.setBackgroundColor(ContextCompat.getColor(a, b.background));
        }
        if (b.showQuick) {
            root.addView(text(b.title, b.titleSp, b.titleColor, b.titleBold));
            LinearLayout row = null;
            for (int i = 0; i < b.quick.size(); i++) {
                // A new row starts every columns options. Example: 5 options in 3 columns give
                // rows of 3 and 2. Cells split their row by weight 1, so each of the last row's
                // two cells is half the row wide.
                if (i % b.columns == 0) {
                    row = new LinearLayout(a);
                    root.addView(row);
                }
                TextView option = text(b.quick.get(i), b.optionSp, b.optionColor, false);
                option.setGravity(Gravity.CENTER);
                if (b.optionBackground != 0) {
                    option.setBackgroundResource(b.optionBackground);
                }
                int index = i;
                // index is copied into a final local because the lambda cannot capture the
                // changing loop variable i.
                option.setOnClickListener(v -> selectQuick(index));
                row.addView(option, new LinearLayout.LayoutParams(0, dp(36), 1f));
                quickViews.add(option);
            }
        }
        // Both inputs are created even when the custom row is hidden, so setSelection and confirm
        // can always read them.
        startInput = new EditText(a);
        endInput = new EditText(a);
        if (b.showCustom) {
            root.addView(text(b.customTitle, b.customSp, b.customColor, b.customBold));
            LinearLayout range = new LinearLayout(a);
            for (EditText input : new EditText[]{startInput, endInput}) {
                input.setHint(b.dateLabel);
                // Digits only; the text is parsed as yyyyMMdd at confirm.
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.dateSp > 0 ? b.dateSp : 14);
                input.setOnFocusChangeListener((v, focus) -> {
                    // Starting to type a date drops the quick choice, so confirm takes the custom
                    // path.
                    if (focus) {
                        selectQuick(-1);
                    }
                });
                range.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            root.addView(range);
        }
        if (b.tips != null) {
            root.addView(text(b.tips, b.tipsSp, b.tipsColor, false));
        }
        LinearLayout buttons = new LinearLayout(a);
        TextView negative = text(b.negative, b.negativeSp, b.negativeColor, false);
        TextView positive = text(b.positive, b.positiveSp, b.positiveColor, false);
        // Fixed ids let the buttons be found by id in the content view.
        negative.setId(R.id.tv_cancel);
        positive.setId(R.id.tv_confirm);
        if (b.negativeBg != 0) {
            negative.setBackgroundResource(b.negativeBg);
        }
        if (b.positiveBg != 0) {
            positive.setBackgroundResource(b.positiveBg);
        }
        for (TextView button : new TextView[]{negative, positive}) {
            button.setGravity(Gravity.CENTER);
            buttons.addView(button, new LinearLayout.LayoutParams(0, dp(44), 1f));
        }
        root.addView(buttons);
        negative.setOnClickListener(v -> dismiss());
        positive.setOnClickListener(v -> confirm());
    }

    /** Marks the current choice: a quick range by index, or the custom range with its dates. */
    public DateFilterPop setSelection(int flag, Date start, Date end) {
        // Seeds the popup from the caller's current filter. A null start or end leaves that input
        // empty. Any other flag is taken as a quick index and clears both inputs.
        if (flag == FLAG_CUSTOM) {
            selectQuick(-1);
            startInput.setText(start == null ? "" : DateUtil.formatDateToStr(start, "yyyyMMdd"));
            endInput.setText(end == null ? "" : DateUtil.formatDateToStr(end, "yyyyMMdd"));
        } else {
            selectQuick(flag);
            startInput.setText("");
            endInput.setText("");
        }
        return this;
    }

    private void selectQuick(int index) {
        selected = index;
        for (int i = 0; i < quickViews.size(); i++) {
            // Quick options show the choice only through their selected state, so it is visible
            // only when the option color or background is a state list.
            quickViews.get(i).setSelected(i == index);
        }
    }

    private void confirm() {
        // A quick index outside the option list, such as -1, falls through to the custom check.
        if (selected >= 0 && selected < b.quick.size()) {
            dismiss();
            b.listener.onSelected(selected, b.quick.get(selected), null, null);
            return;
        }
        Date start = DateUtil.generateDate(startInput.getText().toString(), "yyyyMMdd");
        Date end = DateUtil.generateDate(endInput.getText().toString(), "yyyyMMdd");
        // The range must parse, run forward, stay within minDate and maxDate when they are set,
        // and span at most maxRangeMillis. Example: with setMaxRange(90, TimeUnit.DAYS) the limit
        // is 7,776,000,000 ms. Identical start and end (span 0) pass, and an end 91 days after the
        // start fails.
        boolean valid = start != null && end != null && !start.after(end)
                && (b.minDate == null || !start.before(b.minDate)) && (b.maxDate == null || !end.after(b.maxDate))
                && end.getTime() - start.getTime() <= b.maxRangeMillis;
        if (!valid) {
            // Invalid input keeps the popup open for correction.
            Tip.showToastText(b.activity.getString(R.string.order_date_invalid));
            return;
        }
        dismiss();
        b.listener.onSelected(FLAG_CUSTOM, null, start, end);
    }

    private TextView text(String value, int sp, int colorRes, boolean bold) {
        TextView view = new TextView(b.activity);
        view.setText(value);
        view.setPadding(0, dp(6), 0, dp(6));
        // A size of 0 or less keeps the TextView's default size, and a color of 0 keeps its
        // default color.
        if (sp > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColorStateList(b.activity, colorRes));
        }
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density, truncating. Example: at density 2.75, 16
        // dp becomes 44 px.
        return (int) (value * b.activity.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Activity activity;
        private Date minDate;
        private Date maxDate;
        private int background;
        private String title;
        private int titleSp;
        private int titleColor;
        private boolean titleBold;
        /**
         * Default grid width. setQuickOptions forces at least 1, so the row test i % columns never
         * divides by zero.
         */
        private int columns = 3;
        private List<String> quick = new ArrayList<>();
        private int optionColor;
        private int optionSp;
        private int optionBackground;
        private String customTitle;
        private int customSp;
        private int customColor;
        private boolean customBold;
        private String tips;
        private int tipsSp;
        private int tipsColor;
        private int dateSp;
        private String dateLabel;
        /**
         * Long.MAX_VALUE means no span limit until setMaxRange is called.
         */
        private long maxRangeMillis = Long.MAX_VALUE;
        private boolean showQuick = true;
        private boolean showCustom = true;
        private String negative;
        private int negativeSp;
        private int negativeColor;
        private int negativeBg;
        private String positive;
        private int positiveSp;
        private int positiveColor;
        private int positiveBg;
        private OnDateSelectedListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDateRange(Date min, Date max) {
            minDate = min;
            maxDate = max;
            return this;
        }

        public Builder setBackgroundColor(int colorRes) {
            background = colorRes;
            return this;
        }

        public Builder setTitle(String text, int sp, int colorRes, boolean bold) {
            title = text;
            titleSp = sp;
            titleColor = colorRes;
            titleBold = bold;
            return this;
        }

        public Builder setQuickOptions(int columns, List<String> options) {
            this.columns = Math.max(1, columns);
            // The options are copied, so later changes to the caller's list do not reach the
            // popup.
            quick = new ArrayList<>(options);
            return this;
        }

        public Builder setQuickOptionStyle(int colorRes, int sp, int backgroundRes) {
            optionColor = colorRes;
            optionSp = sp;
            optionBackground = backgroundRes;
            return this;
        }

        public Builder setCustomTitle(String text, int sp, int colorRes, boolean bold) {
            customTitle = text;
            customSp = sp;
            customColor = colorRes;
            customBold = bold;
            return this;
        }

        public Builder setTips(String text, int sp, int colorRes) {
            tips = text;
            tipsSp = sp;
            tipsColor = colorRes;
            return this;
        }

        public Builder setDateItemStyle(int sp, int colorRes, int backgroundRes) {
            dateSp = sp;
            return this;
        }

        public Builder setDateLabel(String label) {
            dateLabel = label;
            return this;
        }

        public Builder setMaxRange(int amount, TimeUnit unit) {
            // TimeUnit converts the amount to milliseconds, e.g. 30 days to 2,592,000,000.
            maxRangeMillis = unit.toMillis(amount);
            return this;
        }

        public Builder setShowQuickOptions(boolean show) {
            showQuick = show;
            return this;
        }

        public Builder setShowCustomRange(boolean show) {
            showCustom = show;
            return this;
        }

        /** The calendar style; this popup has no calendar (the range is typed), so there is nothing to style. */
        public Builder setCalendarStyle(int sp, int colorRes, int dividerDp, int dividerColor) {
            return this;
        }

        public Builder setNegativeButton(String text, int sp, int colorRes, int backgroundRes) {
            negative = text;
            negativeSp = sp;
            negativeColor = colorRes;
            negativeBg = backgroundRes;
            return this;
        }

        /**
         * The confirm listener is set only here, and confirm calls it after dismissing the popup.
         */
        public Builder setPositiveButton(String text, int sp, int colorRes, int backgroundRes, OnDateSelectedListener l) {
            positive = text;
            positiveSp = sp;
            positiveColor = colorRes;
            positiveBg = backgroundRes;
            listener = l;
            return this;
        }

        public DateFilterPop build() {
            return new DateFilterPop(this);
        }
    }
}
