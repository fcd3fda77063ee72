/*
 * A plain screen opened through start, which launches it from the calling activity with an
 * explicit intent that carries no extras.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The trade settings.
 */
public class TradeSettingsActivity extends PlainScreenActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TradeSettingsActivity.class));
    }
}
