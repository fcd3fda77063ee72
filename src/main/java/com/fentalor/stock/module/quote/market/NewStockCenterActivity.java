package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The new-stock (IPO) centre.
 */
public class NewStockCenterActivity extends PlainScreenActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, NewStockCenterActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
