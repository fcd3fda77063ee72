package com.fentalor.stock.views;

/**
 * The default answers of a NotificationBar.OnMarqueeListener. Closing needs nothing more from the
 * listener: the bar itself removes the notice and marks a server notice read.
 */
public final class NotificationBarDefaults {

    private NotificationBarDefaults() {
    }

    public static void onClose(NotificationBar.OnMarqueeListener listener, Object data, int position) {
    }
}
