package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The landscape rank list of a plate (extras market, platecode).
 */
public class StockRankListLandActivity extends PlainScreenActivity {
}
