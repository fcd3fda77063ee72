package com.fentalor.stock.module.quote.stockquote;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock page: the stocks by id ("market" + "code", e.g. "hk00700") and the one shown first.
 */
public class StockDetailActivity extends PlainScreenActivity {

    public static final String KEY_STOCK_IDS = "key_stock_ids";
    public static final String KEY_INDEX = "key_index";

    public static void startActivity(Context context, List<String> stockIds, int index) {
        Intent intent = new Intent(context, StockDetailActivity.class)
                .putStringArrayListExtra(KEY_STOCK_IDS, new ArrayList<>(stockIds))
                .putExtra(KEY_INDEX, index);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String market, String code) {
        List<String> ids = new ArrayList<>();
        ids.add(market + code);
        startActivity(context, ids, 0);
    }

    public static void startActivity(Context context, com.yx.quote.domainmodel.model.Stock stock) {
        startActivity(context, stock.getMarket(), stock.getCode());
    }
}
