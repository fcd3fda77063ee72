package com.fentalor.stock.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * List transforms that keep the order of the list.
 */
public final class ListUtils {

    private ListUtils() {
    }

    /**
     * The mapped items that pass the filter.
     */
    public static <T, R> List<R> filterAndMap(List<T> list, Predicate<T> filter, Function<T, R> mapper) {
        List<R> result = new ArrayList<>();
        for (T item : list) {
            if (filter.test(item)) {
                result.add(mapper.apply(item));
            }
        }
        return result;
    }

    public static <T, R> List<R> map(List<T> list, Function<T, R> mapper) {
        return filterAndMap(list, item -> true, mapper);
    }

    /** The items that pass the filter. */
    public static <T> List<T> filter(List<T> list, Predicate<T> filter) {
        return filterAndMap(list, filter, item -> item);
    }
}
