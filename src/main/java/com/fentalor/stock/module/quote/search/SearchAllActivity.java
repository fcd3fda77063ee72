package com.fentalor.stock.module.quote.search;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The search across stocks and news.
 */
public class SearchAllActivity extends PlainScreenActivity {

    public static void start(Context context) {
        open(context, new Intent(context, SearchAllActivity.class));
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
