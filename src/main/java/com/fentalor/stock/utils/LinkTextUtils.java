package com.fentalor.stock.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Clickable words inside a TextView's text. */
public final class LinkTextUtils {

    private LinkTextUtils() {
    }

    /** Makes the view ready for links (they take clicks; highlight only when asked). */
    public static TextView wrap(TextView textView, boolean highlight) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (!highlight) {
            textView.setHighlightColor(0);
        }
        return textView;
    }

    /**
     * Colours the link text where the view's text contains it and runs the action when it is
     * tapped; a text without it is left as it is.
     */
    public static void setLink(TextView textView, String link, int color, boolean underline, Function0<Unit> action) {
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        int start = text.toString().indexOf(link);
        if (start < 0) {
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.invoke();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        wrap(textView, false);
    }
}
