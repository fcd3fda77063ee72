package com.fentalor.stock.module.web;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The detail page of a news item or notice.
 */
public class InfoDetailActivity extends PlainScreenActivity {

    public static void start(Context context, String url, int type, String id) {
        start(context, url, type, id, null, null);
    }

    public static void start(Context context, String url, int type, String id, String algorithm) {
        start(context, url, type, id, algorithm, null);
    }

    public static void start(Context context, String url, int type, String id, String algorithm, String pageType) {
        Intent intent = new Intent(context, InfoDetailActivity.class)
                .putExtra("key_url", url)
                .putExtra("key_type", type)
                .putExtra("key_id", id)
                .putExtra("key_algorithm", algorithm)
                .putExtra("key_page_type", pageType);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
