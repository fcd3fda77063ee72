package com.fentalor.stock.module.quote.warrant;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The warrant/underlying search screen, which the app only starts (for a result with the extras
 * key_market and key_symbol).
 */
public class WarrantStockSearchActivity extends PlainScreenActivity {

    /** Opens the search; searchType, whether to open the pick, the derivative type, and the request code. */
    public static void start(Activity activity, int searchType, boolean openDetail, String derivativeType, int requestCode) {
        Intent intent = new Intent(activity, WarrantStockSearchActivity.class)
                .putExtra("searchType", searchType)
                .putExtra("openDetail", openDetail)
                .putExtra("DerivativeType", derivativeType);
        activity.startActivityForResult(intent, requestCode);
    }
}
