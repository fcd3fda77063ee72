package com.fentalor.stock.module.quote.stockquote;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;
import com.yx.quote.domainmodel.model.Stock;

/**
 * A stock's chip distribution in full (plain screen).
 */
public class ChipDetailActivity extends PlainScreenActivity {

    public static void start(Activity activity, Stock stock) {
        activity.startActivity(new Intent(activity, ChipDetailActivity.class).putExtra("stock", stock));
    }
}
