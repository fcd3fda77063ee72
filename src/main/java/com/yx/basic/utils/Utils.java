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

    /** The number with the given decimals, e.g. reBuildNum(2, 1.5) gives "1.50". */
    public static String reBuildNum(int decimals, double value) {
        return String.format(java.util.Locale.US, "%." + Math.max(decimals, 0) + "f", value);
    }

    /**
     * A number text with thousands separators and the given decimals (decimals below 1 keep none);
     * with keepSign a leading "-" stays. "1234567.8" at 0 gives "1,234,568".
     */
    public static String addCommaForStr(int decimals, String number, boolean keepSign) {
        double value;
        try {
            value = Double.parseDouble(number);
        } catch (NumberFormatException | NullPointerException e) {
            return "--";
        }
        return new DecimalFormat(commaPattern(decimals)).format(keepSign ? value : Math.abs(value));
    }

    /** The same for a number given as text; text that is no number gives "--". */
    public static String reBuildNum(int scale, String value) {
        return isDouble(value) ? reBuildNum(scale, Double.parseDouble(value.trim())) : "--";
    }

    /** As reBuildNum, with "+" before a positive number. */
    public static String reBuildNumWidthSign(int scale, double value) {
        String text = reBuildNum(scale, value);
        return value > 0 ? "+" + text : text;
    }

    /** The number with scale decimals and thousands separators: (2, 5050) gives "5,050.00". */
    public static String addCommaForNumStr(int scale, double value) {
        return addCommaForNumStr(scale, value, "--");
    }

    /** As addCommaForNumStr, with the fallback text for a value that is no number. */
    public static String addCommaForNumStr(int scale, double value, String fallback) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return fallback;
        }
        DecimalFormat format = new DecimalFormat(commaPattern(scale), java.text.DecimalFormatSymbols.getInstance(java.util.Locale.ENGLISH));
        format.setRoundingMode(java.math.RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** "#,##0" with the given number of fixed decimals ("#,##0.00" for 2); none below 1. */
    private static String commaPattern(int decimals) {
        StringBuilder pattern = new StringBuilder("#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        return pattern.toString();
    }

    /** Whether the text is a decimal number. */
    public static boolean isDouble(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The number rounded up to scale decimals, as plain text: up(1263.001, 2) gives "1263.01". */
    public static String up(double value, int scale) {
        return java.math.BigDecimal.valueOf(value).setScale(scale, java.math.RoundingMode.CEILING).stripTrailingZeros().toPlainString();
    }

    /** The text, or "--" when it is null or empty. */
    public static String rebuildStringWithNoneEmpty(String text) {
        return text == null || text.isEmpty() ? "--" : text;
    }

    /** The number rounded half up to the given decimals. */
    public static double round(double value, int digits) {
        return new java.math.BigDecimal(String.valueOf(value)).setScale(digits, java.math.RoundingMode.HALF_UP).doubleValue();
    }
}
