/*
 * Rate-limits actions through shared static state: tryAcquire returns true only when more than
 * intervalMs (default 500) has passed since the last accepted call.
 */
package com.fentalor.stock.utils;

public abstract class ClickThrottle {
    private static int intervalMs = 500;
    private static long lastTimeMillis;

    public static void setIntervalMs(int val) {
        intervalMs = val;
    }

    public static boolean tryAcquire() {
        long m = System.currentTimeMillis();
        if (m - lastTimeMillis > intervalMs) {
            lastTimeMillis = m;
            return true;
        } else {
            return false;
        }
    }
}
