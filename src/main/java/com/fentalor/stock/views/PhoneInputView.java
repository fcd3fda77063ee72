/*
 * Builds a phone field on top of AuthInputView by putting a tappable "+code" label in front of its
 * input. A tap opens a list of the six codes, and a pick goes through setAreaCode, which stores
 * the code without "+", updates the label and tells the listener. The input itself is set to phone
 * digits with a hint.
 */
package com.fentalor.stock.views;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A phone number input: the area code in front (a tap picks another) and the number.
 */
public class PhoneInputView extends AuthInputView {

    public interface AreaCodeChangedListener {
        void onAreaCodeChanged(PhoneInputView view, CharSequence areaCode);
    }

    /**
     * Order matters: the picker's labels are built from this array in the same order, so the
     * tapped index picks the matching code.
     */
    private static final String[] AREA_CODES = {"86", "852", "853", "886", "1", "65"};

    private final TextView areaCodeView;
    private String areaCode = "86";
    private AreaCodeChangedListener areaCodeChangedListener;

    public PhoneInputView(Context context) {
        this(context, null);
    }

    public PhoneInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaCodeView = new TextView(context);
        areaCodeView.setGravity(Gravity.CENTER);
        areaCodeView.setTextSize(15);
        // 12 dp in pixels, e.g. 36 at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        areaCodeView.setPadding(padding, 0, 0, 0);
        // Index 0 places the code ahead of the input field that the parent class has already
        // added.
        addView(areaCodeView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        areaCodeView.setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setItems(labels(), (dialog, which) -> setAreaCode(AREA_CODES[which]))
                .show());
        getEditText().setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        getEditText().setHint(com.fentalor.stock.R.string.phone_hint);
        // Shows "+86" at start; the listener is not called for this default.
        showAreaCode();
    }

    private static CharSequence[] labels() {
        CharSequence[] labels = new CharSequence[AREA_CODES.length];
        for (int i = 0; i < AREA_CODES.length; i++) {
            labels[i] = "+" + AREA_CODES[i];
        }
        return labels;
    }

    public String getAreaCode() {
        return areaCode;
    }

    /** A null or empty code keeps the current one; listeners hear of a change. */
    public void setAreaCode(String code) {
        // Strips one leading "+", so "+852" and "852" both store "852".
        String bare = code == null || !code.startsWith("+") ? code : code.substring(1);
        // Picking the current code again returns here, so the listener hears only real changes.
        if (bare == null || bare.isEmpty() || bare.equals(areaCode)) {
            return;
        }
        areaCode = bare;
        showAreaCode();
        if (areaCodeChangedListener != null) {
            areaCodeChangedListener.onAreaCodeChanged(this, areaCode);
        }
    }

    public void setAreaCodeChangedListener(AreaCodeChangedListener listener) {
        areaCodeChangedListener = listener;
    }

    private void showAreaCode() {
        areaCodeView.setText("+" + areaCode);
    }
}
