package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The stock screener of a market (route fentaLor-goto://stock_screener?market=hk|hs).
 */
public class StockScreenerActivity extends PlainScreenActivity {
}
