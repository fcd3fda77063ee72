/*
 * Inserts grouping spaces as the user types, for the phone and card types only. afterTextChanged
 * strips all spaces and rebuilds the text with format. The formatting flag stops the rewrite from
 * re-entering the watcher. setContentType sets the keyboard class and a length filter that counts
 * the spaces, then re-sets the text so existing content is regrouped. Callers read the value
 * through getTextWithoutSpace.
 */
package com.fentalor.stock.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit that groups what is typed with spaces by its content type (phone 3-4-4, bank card in
 * fours) and gives the text back without them. Types: -1 plain, 0 phone, 1 bank card,
 * 2 password, 3 identity-document number (letters and digits, no grouping).
 */
public class ContentWithSpaceEditText extends AppCompatEditText {
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_CARD = 1;
    public static final int TYPE_PASSWORD = 2;
    public static final int TYPE_ID_CARD = 3;

    /**
     * -1 leaves the text untouched until setContentType is called.
     */
    private int contentType = -1;
    /**
     * True while the watcher rewrites the text, because s.replace fires the watcher again.
     */
    private boolean formatting;

    public ContentWithSpaceEditText(Context context) {
        this(context, null);
    }

    public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                if (formatting || (contentType != TYPE_PHONE && contentType != TYPE_CARD)) {
                    return;
                }
                String formatted = format(s.toString().replace(" ", ""));
                // The text is rewritten only when it differs, so the second watcher call changes
                // nothing.
                if (!formatted.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
            }
        });
    }

    public void setContentType(int type) {
        contentType = type;
        switch (type) {
            case TYPE_PHONE:
                setInputType(InputType.TYPE_CLASS_PHONE);
                // 13 characters hold 11 digits plus 2 spaces in the 3-4-4 layout.
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
                break;
            case TYPE_CARD:
                setInputType(InputType.TYPE_CLASS_NUMBER);
                // 23 characters hold up to 19 digits with 4 spaces.
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
                break;
            case TYPE_PASSWORD:
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TYPE_ID_CARD:
                setInputType(InputType.TYPE_CLASS_TEXT);
                setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                break;
            default:
                break;
        }
        // Re-setting the text runs the watcher, so content typed before the type change is
        // regrouped.
        setText(getText());
    }

    public String getTextWithoutSpace() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    private String format(String raw) {
        int[] groups;
        if (contentType == TYPE_PHONE) {
            groups = new int[]{3, 4, 4};
        } else {
            groups = new int[]{4, 4, 4, 4, 4};
        }
        StringBuilder out = new StringBuilder();
        int pos = 0;
        // Digits beyond the last group are dropped: for a phone, "123456789012" becomes "123 4567
        // 8901".
        for (int g = 0; g < groups.length && pos < raw.length(); g++) {
            if (g > 0) {
                out.append(' ');
            }
            int end = Math.min(raw.length(), pos + groups[g]);
            out.append(raw, pos, end);
            pos = end;
        }
        return out.toString();
    }
}
