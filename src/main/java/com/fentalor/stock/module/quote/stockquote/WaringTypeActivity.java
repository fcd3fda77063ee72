package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;
import com.yx.quote.domainmodel.model.Stock;

/**
 * The alert type picker of a stock (plain screen): the stock and the pattern types already set.
 */
public class WaringTypeActivity extends PlainScreenActivity {

    public static void start(Context context, Stock stock, int[] formTypes) {
        context.startActivity(new Intent(context, WaringTypeActivity.class)
                .putExtra("stock", stock)
                .putExtra("formTypes", formTypes));
    }
}
