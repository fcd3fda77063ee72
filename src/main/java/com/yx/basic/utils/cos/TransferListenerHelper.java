/*
 * Groups static start and progress notification helpers that take a CosManager.TransferListener.
 */
package com.yx.basic.utils.cos;

public abstract class TransferListenerHelper {

    public static void notifyProgress(CosManager.TransferListener listener, long progress, long max) {
    }

    public static void notifyStart(CosManager.TransferListener listener) {
    }
}
