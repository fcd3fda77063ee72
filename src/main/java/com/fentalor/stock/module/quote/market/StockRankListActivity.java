package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * A plate's or concept's stock list (plain screen): market, plate code, title and industry.
 */
public class StockRankListActivity extends PlainScreenActivity {
}
