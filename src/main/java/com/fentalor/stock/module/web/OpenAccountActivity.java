/*
 * A plain screen opened through start, which launches it from the calling activity with an
 * explicit intent that carries no extras.
 */
package com.fentalor.stock.module.web;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Opening a securities account.
 */
public class OpenAccountActivity extends PlainScreenActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, OpenAccountActivity.class));
    }
}
