package com.fentalor.stock.module.quote.market;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The rank of a market's hot plates (extras market, platecode, title).
 */
public class HotPlateRankActivity extends PlainScreenActivity {
}
