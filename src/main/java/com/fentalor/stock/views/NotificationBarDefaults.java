package com.fentalor.stock.views;

import com.yx.basic.utils.log.YXLog;

/**
 * What a notice bar's listener does by default.
 */
public final class NotificationBarDefaults {

    private NotificationBarDefaults() {
    }

    /** Closing a notice: the bar itself removes it (and marks a remote one read); only logged here. */
    public static void onClose(NotificationBar.OnMarqueeListener listener, Object notice, int position) {
        YXLog.v("NotificationBar", "closed notice at " + position);
    }
}
