package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;

/** Array helpers. */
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
}
