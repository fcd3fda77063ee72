package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.base.PlainScreenActivity;

/**
 * The ADRs of a market's stocks (route fentaLor-goto://adr?market=hk).
 */
public class AdrRankActivity extends PlainScreenActivity {
}
