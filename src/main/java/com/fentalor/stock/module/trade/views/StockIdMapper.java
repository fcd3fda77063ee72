package com.fentalor.stock.module.trade.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.yx.quote.domainmodel.model.Stock;

/**
 * Picks the coin of a crypto order filter (or all): a stock search over the crypto markets in
 * crypto mode, over HK and US otherwise. The choice goes out as a StockSelectedEvent.
 */
public class StockIdMapper {

    private static final String[] CRYPTO_MARKETS = {"cryptohash", "cryptoosl"};
    private static final String[] STOCK_MARKETS = {"hk", "us"};

    private final Context context;
    private boolean cryptoMode;

    public StockIdMapper(Context context) {
        this.context = context;
    }

    public void setCryptoMode(boolean cryptoMode) {
        this.cryptoMode = cryptoMode;
    }

    /** Shows the picker under the anchor; showKeyboard opens the keyboard on its search field. */
    public void show(View anchor, Stock current, boolean showKeyboard) {
        StockSelectPop pop = new StockSelectPop(current, (Activity) context, false,
                cryptoMode ? CRYPTO_MARKETS : STOCK_MARKETS, null);
        pop.showAsDropDown(anchor);
        if (showKeyboard) {
            pop.showKeyboard();
        }
    }
}
