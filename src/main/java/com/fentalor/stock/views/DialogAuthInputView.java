/*
 * Sets the inherited edit to hidden password text and turns the end image into a show/hide toggle
 * handled by PasswordVisibilityUtil, starting with the hide icon.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.PasswordVisibilityUtil;

/**
 * The password input of the trade-password dialogs: hidden text, with the end button showing or
 * hiding it.
 */
public class DialogAuthInputView extends AuthInputView {

    public DialogAuthInputView(Context context) {
        this(context, null);
    }

    public DialogAuthInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setClearEndView(true, R.drawable.pwd_hide);
        getClearEndView().setOnClickListener(v ->
                PasswordVisibilityUtil.togglePasswordVisibility(getEditText(), (ImageView) v));
    }

    public void setHintText(int hintRes) {
        getEditText().setHint(hintRes);
    }

    /**
     * Focuses the edit and opens the keyboard.
     */
    public void forceInputViewGetFocus() {
        getEditText().setFocusableInTouchMode(true);
        getEditText().requestFocus();
        // The keyboard is requested only after requestFocus, because it attaches to the focused
        // view; getSystemService can return null, hence the check.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(getEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
