/*
 * Lays six equal-width text boxes in a row and places a transparent EditText of the same height
 * over them. Taps and keyboard input go to the hidden edit, while the boxes only mirror it. Each
 * text change redraws the boxes through refreshBoxes and then tells the listener, with
 * onPasswordComplete following onPasswordChanged once the length reaches six. The focus and normal
 * backgrounds are drawable ids set by the owner.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A six-digit password entry drawn as six boxes (a dot per digit entered). The box to be filled
 * next shows the focus background, the others the normal one. The listener hears every change,
 * and the password once all six digits are in.
 */
public class GridPasswordView extends FrameLayout {

    public interface OnPasswordChangedListener {
        void onPasswordChanged(String psw);

        void onPasswordComplete(String psw);
    }

    private static final int LENGTH = 6;

    private final EditText input;
    private final TextView[] boxes = new TextView[LENGTH];
    /**
     * 0 means unset, and refreshBoxes then leaves the box's background as it is.
     */
    private int focusBg;
    private int normalBg;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int boxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, boxHeight, 1);
            lp.setMargins(gap, 0, gap, 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The filter caps input at six, so a seventh digit is rejected, leaves the text unchanged
        // and triggers no further callback.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        input.setCursorVisible(false);
        // Invisible but still touchable and focusable, so it receives the input over the boxes.
        input.setAlpha(0f);
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, boxHeight));
        input.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                refreshBoxes();
                if (listener != null) {
                    listener.onPasswordChanged(psw);
                    if (psw.length() == LENGTH) {
                        listener.onPasswordComplete(psw);
                    }
                }
            }
        });
    }

    public void setFocusBg(int drawableRes) {
        focusBg = drawableRes;
        refreshBoxes();
    }

    public void setNormalBg(int drawableRes) {
        normalBg = drawableRes;
        refreshBoxes();
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        // Runs the watcher, so the listener hears an empty password and the boxes clear.
        input.setText("");
    }

    /**
     * Focuses the hidden edit and opens the number keyboard.
     */
    public void forceInputViewGetFocus() {
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void refreshBoxes() {
        int filled = input == null ? 0 : input.length();
        for (int i = 0; i < LENGTH; i++) {
            // Filled boxes show a dot, never the digit.
            boxes[i].setText(i < filled ? "\u25CF" : "");
            // Focus goes to the next empty box, capped at the last: with 2 digits entered, box 2
            // is focused, and with all 6, box 5 keeps it.
            int bg = i == Math.min(filled, LENGTH - 1) ? focusBg : normalBg;
            if (bg != 0) {
                boxes[i].setBackgroundResource(bg);
            }
        }
    }
}
