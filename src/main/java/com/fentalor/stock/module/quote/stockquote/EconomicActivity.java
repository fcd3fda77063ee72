package com.fentalor.stock.module.quote.stockquote;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;
import com.yx.quote.domainmodel.model.Stock;

/** The broker overview of a stock (plain: its name, the stock and the tab it was opened on). */
public class EconomicActivity extends PlainScreenActivity {

    public static void start(Activity activity, Stock stock, int tab) {
        activity.startActivity(new Intent(activity, EconomicActivity.class)
                .putExtra("KEY_STOCK", stock)
                .putExtra("tab", tab));
    }
}
