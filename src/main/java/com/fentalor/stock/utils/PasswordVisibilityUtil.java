/*
 * Toggles an EditText between masked and visible password input and swaps the toggle icon to
 * match.
 */
package com.fentalor.stock.utils;

import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import com.fentalor.stock.R;

public abstract class PasswordVisibilityUtil  {

    public static void togglePasswordVisibility(EditText passwordInput, ImageView passwordVisibilityToggle) {
        // The cursor position is saved before setInputType and restored afterwards, so the cursor
        // stays where the user left it.
        int selectionStart = passwordInput.getSelectionStart();
        int inputType = passwordInput.getInputType();

        // Only exact matches of the two text-password types switch; any other input type, such as
        // one with extra flags, leaves both views unchanged.
        if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            passwordVisibilityToggle.setImageResource(R.drawable.pwd_see);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            passwordVisibilityToggle.setImageResource(R.drawable.pwd_hide);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        passwordInput.setSelection(selectionStart);
    }
}
