/*
 * start opens the service screen with the page URL under "key_url" and the IM user key under
 * "key_im_user_key".
 */
package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The broker's online customer service.
 */
public class OnlineServiceActivity extends PlainScreenActivity {

    public static void start(Activity activity, String url, String imUserKey) {
        activity.startActivity(new Intent(activity, OnlineServiceActivity.class)
                .putExtra("key_url", url)
                .putExtra("key_im_user_key", imUserKey));
    }
}
