/*
 * startForResult opens the phone-change screen so its result comes back to the caller under the
 * given request code.
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Changes the bound phone number.
 */
public class ModifyPhoneActivity extends PlainScreenActivity {

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ModifyPhoneActivity.class), requestCode);
    }
}
