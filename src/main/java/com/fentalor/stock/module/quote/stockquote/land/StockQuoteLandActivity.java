/*
 * Opens the landscape quote chart; startActivity puts the stock ids and the starting index into
 * the intent extras that the screen reads.
 */
package com.fentalor.stock.module.quote.stockquote.land;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The landscape quote chart of the stocks by id, starting at index.
 */
public class StockQuoteLandActivity extends PlainScreenActivity {

    /**
     * The ids are copied into an ArrayList because putStringArrayListExtra takes only that type,
     * and a null list throws here.
     */
    public static void startActivity(Activity activity, List<String> stockIds, int index) {
        activity.startActivity(new Intent(activity, StockQuoteLandActivity.class)
                .putStringArrayListExtra("key_stock_ids", new ArrayList<>(stockIds))
                .putExtra("key_index", index));
    }
}
