/*
 * A StockRankListActivity fixed to plate "DAILYFUNDING_ALL". start puts the market in the extra
 * "market", and getBundleData sets the plate code after the parent has read its extras.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

/**
 * The stocks open to intraday (day-margin) trading in a market.
 */
public class DailyMarginStockActivity extends StockRankListActivity {

    @Override
    protected void getBundleData() {
        super.getBundleData();
        plateCode = "DAILYFUNDING_ALL";
    }

    public static void start(Context context, String market) {
        open(context, new Intent(context, DailyMarginStockActivity.class).putExtra("market", market));
    }

    private static void open(Context context, Intent intent) {
        // A non-Activity context has no task of its own, so NEW_TASK is added. From an Activity
        // the screen joins that task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
