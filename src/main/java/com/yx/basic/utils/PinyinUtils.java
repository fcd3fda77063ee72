package com.yx.basic.utils;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Pinyin initials for sorting by name: a letter or digit stays itself (upper case); a common
 * Chinese character gives the initial of its reading, found from its GB2312 position (level-1
 * characters are ordered by pinyin there); anything else stays as it is.
 */
public final class PinyinUtils {

    private static final char[] INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();
    /** First GB2312 code (row * 100 + cell - 160 each) of each initial above. */
    private static final int[] STARTS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249};
    private static final int END = 5590;

    private PinyinUtils() {
    }

    /** The initials of each character of the text, e.g. "腾讯" gives "TX". */
    public static String getPinYinHeadChar(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder heads = new StringBuilder();
        for (char c : text.toCharArray()) {
            heads.append(initial(c));
        }
        return heads.toString();
    }

    private static char initial(char c) {
        if (c < 0x80) {
            return Character.toUpperCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
        if (code < STARTS[0] || code >= END) {
            return c;
        }
        for (int i = STARTS.length - 1; i >= 0; i--) {
            if (code >= STARTS[i]) {
                return INITIALS[i];
            }
        }
        return String.valueOf(c).toUpperCase(Locale.ROOT).charAt(0);
    }
}
