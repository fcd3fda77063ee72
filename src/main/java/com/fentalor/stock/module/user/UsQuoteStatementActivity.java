package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;

/**
 * The US quote statement that a user signs before US quotes are shown.
 */
public class UsQuoteStatementActivity extends PlainScreenActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UsQuoteStatementActivity.class));
    }

    public static void startForResult(Activity activity, OnActivityResultListener listener) {
        ((BaseActivity) activity).startActivityForResult(new Intent(activity, UsQuoteStatementActivity.class), listener);
    }
}
