/*
 * A StockRankListActivity fixed to plate "HOTETFFIRST_ALL" with the hot-ETF title. start packs
 * market, name, code and type as extras, and a non-Activity caller gets a new task.
 */
package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.R;

/**
 * The rank of a hot ETF's kind, opened on that ETF.
 */
public class ETFRankActivity extends StockRankListActivity {

    @Override
    protected void getBundleData() {
        // The parent reads its extras first, then plate code and title are set over whatever it
        // chose.
        super.getBundleData();
        plateCode = "HOTETFFIRST_ALL";
        title = getString(R.string.hot_etf);
    }

    public static void start(Context context, String market, String name, String code, String type) {
        open(context, new Intent(context, ETFRankActivity.class).putExtra("market", market).putExtra("name", name).putExtra("code", code).putExtra("type", type));
    }

    private static void open(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
