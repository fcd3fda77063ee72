package com.yx.basic.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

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

    /**
     * The picture in a Base64 text (a "data:image/...;base64," prefix is allowed), or null when the
     * text is not Base64 of an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        int comma = base64.indexOf("base64,");
        String data = comma >= 0 ? base64.substring(comma + "base64,".length()) : base64;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return bytes.length == 0 ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The number with the decimals given and a sign: "+1.23", "-0.50", "0.00". */
    public static String reBuildNumWidthSign(int decimals, double value) {
        String text = String.format(java.util.Locale.US, "%." + decimals + "f", value);
        return value > 0 && !text.matches("[0.]+") ? "+" + text : text;
    }
}
