package com.fentalor.stock.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Array helpers and timestamps written as "yyyyMMddHHmmssSSS" digits. */
public final class DateMillisUtil {

    private DateMillisUtil() {
    }

    /** The array without any element equal to value (same order). */
    public static String[] removeElement(String[] array, String value) {
        List<String> kept = new ArrayList<>();
        for (String item : array) {
            if (value == null ? item != null : !value.equals(item)) {
                kept.add(item);
            }
        }
        return kept.toArray(new String[0]);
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
