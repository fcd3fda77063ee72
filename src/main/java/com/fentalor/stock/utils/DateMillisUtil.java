package com.fentalor.stock.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Timestamps written as "yyyyMMddHHmmssSSS" digits and epoch milliseconds.
 */
public final class DateMillisUtil {

    private DateMillisUtil() {
    }

    /** The epoch milliseconds of a "yyyyMMddHHmmssSSS" text, 0 when it does not parse. */
    public static Long parseLong(String text) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }
}
