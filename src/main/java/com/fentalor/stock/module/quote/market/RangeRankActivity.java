/*
 * A rank screen whose plate code is built from its market. start puts "market" in the extras, and
 * getBundleData, after the parent's, turns it into "<MARKET>_ALL" and sets the period-change
 * title.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;

import java.util.Locale;

/**
 * The rank of a market's stocks by their change over a period.
 */
public class RangeRankActivity extends StockRankListActivity {

    @Override
    protected void getBundleData() {
        super.getBundleData();
        // Locale.ROOT keeps the upper-casing the same on every device locale; for example "hk"
        // gives "HK_ALL".
        plateCode = market.toUpperCase(Locale.ROOT) + "_ALL";
        title = getString(R.string.range_roc);
    }

    public static void start(Context context, String market) {
        open(context, new Intent(context, RangeRankActivity.class).putExtra("market", market));
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
