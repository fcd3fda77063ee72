/*
 * Null-tolerant checks: text emptiness and equality go to Android's TextUtils, collections are
 * tested directly, and each isNotEmpty negates its matching isEmpty.
 */
package com.yx.basic.utils;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Null-safe emptiness and equality tests.
 */
public final class Check {

    private Check() {
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        // A null collection counts as empty, so isNotEmpty(null) returns false.
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean isEquals(String a, String b) {
        // Two nulls compare equal.
        return TextUtils.equals(a, b);
    }
}
