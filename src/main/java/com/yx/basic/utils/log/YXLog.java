/*
 * Thin wrapper over android.util.Log. d, i and v write only while Global.isLogOpen() is true at
 * call time; w and each e overload always write.
 */
package com.yx.basic.utils.log;

import android.util.Log;

import com.yx.basic.common.Global;

/**
 * The app's log: calls go to android.util.Log under the given tag; debug, info and verbose lines
 * only while Global.isLogOpen().
 */
public final class YXLog {

    private YXLog() {
    }

    public static void d(String tag, String msg) {
        if (Global.isLogOpen()) {
            // String.valueOf turns a null message into the text "null" instead of handing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Global.isLogOpen()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (Global.isLogOpen()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable error) {
        // The error's string form becomes the message, and the throwable is passed as well so its
        // stack trace is logged.
        Log.e(tag, String.valueOf(error), error);
    }

    public static void e(String tag, String msg, Throwable error) {
        Log.e(tag, String.valueOf(msg), error);
    }
}
