package com.fentalor.stock.utils;

import java.util.List;
import java.util.function.Predicate;

/** List helpers. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** Removes, in place, every element the predicate matches; a null list is left alone. */
    public static <T> void removeIf(List<T> list, Predicate<T> predicate) {
        if (list != null) {
            list.removeIf(predicate);
        }
    }
}
