package com.fentalor.stock.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Colours a part of a TextView's text, optionally underlined and clickable.
 */
public final class ViewClickUtils {

    private ViewClickUtils() {
    }

    /** Runs the action when the view is clicked. */
    public static void setClickListener(View view, kotlin.jvm.functions.Function0<kotlin.Unit> action) {
        view.setOnClickListener(v -> action.invoke());
    }

    /**
     * Every occurrence of target in the view's text gets the colour; with a listener it also
     * becomes a link that calls it.
     */
    public static void highlight(TextView textView, String target, int color, boolean underline, View.OnClickListener listener) {
        String text = textView.getText().toString();
        if (target == null || target.isEmpty()) {
            return;
        }
        SpannableString span = new SpannableString(text);
        for (int start = text.indexOf(target); start >= 0; start = text.indexOf(target, start + target.length())) {
            int end = start + target.length();
            span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (listener != null || underline) {
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onClick(widget);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setColor(color);
                        paint.setUnderlineText(underline);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(span);
        if (listener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
