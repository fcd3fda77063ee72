package com.yx.basic.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.DecimalFormat;

/**
 * Number formatting and clipboard helpers.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The number with thousands separators, e.g. 300900000 gives "300,900,000".
     */
    public static String addCommaForLongNum(long value) {
        return new DecimalFormat("#,###").format(value);
    }

    /**
     * The text on the clipboard, or "" when it holds none.
     */
    public static CharSequence getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText();
    }
}
