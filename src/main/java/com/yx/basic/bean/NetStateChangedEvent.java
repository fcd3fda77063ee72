package com.yx.basic.bean;

/** The network became available or went away. */
public class NetStateChangedEvent {
    private final boolean available;

    public NetStateChangedEvent(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
