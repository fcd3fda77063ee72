package com.fentalor.stock.views;

import android.text.Editable;
import android.widget.EditText;

/**
 * Keeps a decimal amount typed into the field within [min, max]: a value above max is replaced by
 * max. Subclasses add their own reaction in afterTextChanged (calling super first).
 */
public class DecimalInputWatcher extends TextWatcherAdapter {

    private final int min;
    private final int max;
    private final EditText editText;

    public DecimalInputWatcher(int min, int max, EditText editText) {
        this.min = min;
        this.max = max;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString().trim();
        if (text.isEmpty() || ".".equals(text)) {
            return;
        }
        try {
            double value = Double.parseDouble(text);
            if (value > max) {
                editText.setText(String.valueOf(max));
                editText.setSelection(editText.getText().length());
            } else if (value < min) {
                editText.setText(String.valueOf(min));
                editText.setSelection(editText.getText().length());
            }
        } catch (NumberFormatException ignored) {
            // not a number yet
        }
    }
}
