/*
 * Starts the market monitor screen with the market type as an int extra named "type", adding the
 * new-task flag when the context is not an Activity, since startActivity requires that flag from
 * such contexts.
 */
package com.fentalor.stock.module.quote.monitor;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The market monitor (extra type: 0 HK, 2 A-shares).
 */
public class MonitorElfActivity extends PlainScreenActivity {

    public static void start(Context context, int type) {
        open(context, new Intent(context, MonitorElfActivity.class).putExtra("type", type));
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
