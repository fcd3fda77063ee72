/*
 * Cuts a TextView's text to a line limit with a trailing ellipsis: ellipsize registers a pre-draw
 * listener once per view, and that listener runs truncateToLines before each draw.
 */
package com.fentalor.stock.module.information.views;

import android.graphics.RectF;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.yx.basic.utils.log.YXLog;

import java.util.Hashtable;

public abstract class TextEllipsizeUtils {
    private static RectF rect = new RectF();
    private static Hashtable cache = new Hashtable();

    private static boolean truncateToLines(TextView view, int lines) {
        if(view.getLineCount() > lines) {
            try {
                CharSequence text = view.getText();
                int start = 0;
                int end = Math.max(start, view.getLayout().getLineEnd(lines-1) - 3);
                text = text.subSequence(start, end) + "...";
                // Set as plain text, so earlier spans of the text are not kept.
                view.setText(text);
            }catch (Throwable e) {
                YXLog.e("TextViewUtils", e);
            }
            // Returning false cancels this draw, so the next pass checks the shortened text again
            // until it fits.
            return false;
        }
        return true;
    }

    public static void ellipsize(TextView view, int lines) {
        Object flag = view.getTag(view.getId());
        if (flag != null) return;
        // A tag keyed by the view's id marks the view as handled, so repeated calls add no more
        // listeners.
        view.setTag(view.getId(), "already");


        // 对on tree增加on pre draw的监听，以便于决定是否需要裁减内容.
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // now, we re-set view text and check it again.
                        return truncateToLines(view, lines);
                    }
                });


    }



}
