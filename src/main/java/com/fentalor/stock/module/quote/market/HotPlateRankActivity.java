package com.fentalor.stock.module.quote.market;

/**
 * The rank of a market's hot plates (extras market, platecode, title).
 */
public class HotPlateRankActivity extends StockRankListActivity {
}
