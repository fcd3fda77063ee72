package com.fentalor.stock.module.quote.market;

/**
 * The landscape rank list of a plate (extras market, platecode).
 */
public class StockRankListLandActivity extends StockRankListActivity {
}
