package com.yx.basic.base.feature;

/**
 * A screen that reacts when the device's network goes away or comes back.
 */
public interface INetStateable {
    void onNetStateChanged(boolean enable);
}
