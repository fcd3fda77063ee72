package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * Picks the underlying of a warrant list (plain screen): the search kind, whether it answers
 * the pick as a result, the derivative type and the request code.
 */
public class WarrantStockSearchActivity extends PlainScreenActivity {

    public static void start(Activity activity, int type, boolean forResult, String derivativeType, int requestCode) {
        Intent intent = new Intent(activity, WarrantStockSearchActivity.class)
                .putExtra("type", type)
                .putExtra("forResult", forResult)
                .putExtra("derivativeType", derivativeType);
        activity.startActivityForResult(intent, requestCode);
    }
}
