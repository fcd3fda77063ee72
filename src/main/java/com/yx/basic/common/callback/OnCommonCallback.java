package com.yx.basic.common.callback;

/**
 * A callback with one value.
 */
public interface OnCommonCallback<T> {
    void callback(T value);
}
