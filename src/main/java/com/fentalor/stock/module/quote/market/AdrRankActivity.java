package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.R;

/**
 * The ADRs of a market's stocks (route fentaLor-goto://adr?market=hk).
 */
public class AdrRankActivity extends StockRankListActivity {

    @Override
    protected void getBundleData() {
        super.getBundleData();
        plateCode = "ADR_ALL";
        title = getString(R.string.hk_adrs);
    }
}
