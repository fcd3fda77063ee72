package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;
import com.yx.quote.domainmodel.model.Stock;

/**
 * Edits one alert of a stock (plain screen): its id, status (1 on, 2 off), type, condition,
 * frequency and the pattern types already set.
 */
public class WarningSetActivity extends PlainScreenActivity {

    public static void start(Context context, Stock stock, String id, int status, int showType,
                             String conditionText, int notifyType, int[] formTypes) {
        context.startActivity(new Intent(context, WarningSetActivity.class)
                .putExtra("stock", stock)
                .putExtra("id", id)
                .putExtra("status", status)
                .putExtra("showType", showType)
                .putExtra("conditionText", conditionText)
                .putExtra("notifyType", notifyType)
                .putExtra("formTypes", formTypes));
    }
}
