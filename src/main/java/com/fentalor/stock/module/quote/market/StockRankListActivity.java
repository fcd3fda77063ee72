package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The full rank list of a section (extras market, SORT_TYPE, SORT_ASC, platecode, title).
 */
public class StockRankListActivity extends PlainScreenActivity {
}
