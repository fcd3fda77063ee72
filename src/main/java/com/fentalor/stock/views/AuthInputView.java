/*
 * Inflates its layout into itself and wires three children: the edit, a clear button that empties
 * it, and an end image. A text watcher keeps the clear button visible only while there is text and
 * forwards each change to the optional listener. Focus changes and the error flag both go through
 * updateBorder, which picks one of three backgrounds, with error taking priority over focus.
 * goneClearIv disables the clear button, so the watcher never shows it again.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentalor.stock.R;

/**
 * A bordered input row: the edit, a clear button that shows while there is text, and an optional
 * end button (for example a drop-down arrow). The border follows focus, or shows an error.
 */
public class AuthInputView extends LinearLayout {

    public interface AfterTextChangeListener {
        void afterTextChanged(Editable s);
    }

    private final EditText editText;
    private final ImageView clearIv;
    private final ImageView clearEndView;
    private AfterTextChangeListener afterTextChangeListener;
    /**
     * Set by showErrorBorder and cleared only by resetBorder; while it is true, focus no longer
     * changes the border.
     */
    private boolean error;

    public AuthInputView(Context context) {
        this(context, null);
    }

    public AuthInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_auth_input, this, true);
        editText = findViewById(R.id.auth_input_et);
        clearIv = findViewById(R.id.auth_input_clear);
        clearEndView = findViewById(R.id.auth_input_end);
        // Setting empty text runs the watcher, which then hides this button.
        clearIv.setOnClickListener(v -> editText.setText(""));
        editText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // The isEnabled check is what keeps the button hidden after goneClearIv, even when
                // text is typed later.
                clearIv.setVisibility(s.length() > 0 && clearIv.isEnabled() ? VISIBLE : GONE);
                if (afterTextChangeListener != null) {
                    afterTextChangeListener.afterTextChanged(s);
                }
            }
        });
        editText.setOnFocusChangeListener((v, hasFocus) -> updateBorder());
        // Sets the initial normal background, since no focus change has fired yet.
        updateBorder();
    }

    public EditText getEditText() {
        return editText;
    }

    public View getClearIv() {
        return clearIv;
    }

    public View getClearEndView() {
        return clearEndView;
    }

    /**
     * Leading and trailing spaces are dropped, so "  ab " returns "ab".
     */
    public String getInputString() {
        return editText.getText().toString().trim();
    }

    public void setAfterTextChangeListener(AfterTextChangeListener listener) {
        afterTextChangeListener = listener;
    }

    public void setHintText(int hintRes) {
        editText.setHint(hintRes);
    }

    /** Hides the clear button for good (a read-only input). */
    public void goneClearIv() {
        clearIv.setVisibility(GONE);
        clearIv.setEnabled(false);
    }

    public void setClearEndView(boolean show) {
        clearEndView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setClearEndView(boolean show, int drawableRes) {
        // The image is set before the visibility, so the view never appears with a stale drawable.
        setClearEndView(drawableRes);
        setClearEndView(show);
    }

    public void setClearEndView(int drawableRes) {
        clearEndView.setImageResource(drawableRes);
    }

    public void showErrorBorder() {
        error = true;
        updateBorder();
    }

    public void resetBorder() {
        error = false;
        updateBorder();
    }

    private void updateBorder() {
        setBackgroundResource(error ? R.drawable.shape_border_edit_bg_error
                : editText.hasFocus() ? R.drawable.shape_border_edit_bg_focus : R.drawable.shape_border_edit_bg_normal);
    }
}
