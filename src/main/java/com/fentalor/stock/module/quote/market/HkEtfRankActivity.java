/*
 * A StockRankListActivity fixed to plate "MKTETF_ALL". Unlike the other rank screens here, start
 * sends no extras at all, and a non-Activity caller gets a new task.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

/**
 * The rank of the HK ETFs.
 */
public class HkEtfRankActivity extends StockRankListActivity {

    @Override
    protected void getBundleData() {
        super.getBundleData();
        plateCode = "MKTETF_ALL";
    }

    public static void start(Context context) {
        open(context, new Intent(context, HkEtfRankActivity.class));
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
