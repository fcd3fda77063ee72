/*
 * Opens the stock detail for an industry panel when its throttled click fires. The click does
 * anything only when the panel quote has quote data and that data has sector data; otherwise it
 * does nothing.
 */
package com.fentalor.stock.module.quote.market;

import kotlin.Unit;

import com.fentalor.stock.bean.market.HotPanelItem;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.common.rx.NextObserver;
import com.yx.quote.domainmodel.model.Stock;

class HotPanelClickObserver extends NextObserver {
    final HKMarketFragment fragment;
    final HotPanelItem hotPanel;
    final Stock stock;

    HotPanelClickObserver(HKMarketFragment fragment, HotPanelItem hotPanel, Stock stock) {
        this.fragment = fragment;
        this.hotPanel = hotPanel;
        this.stock = stock;
    }

    /**
     * Untyped entry point: casts each emitted value to Unit and forwards it to the typed overload
     * below.
     */
    @Override
    public void onNext(Object value) {
        onNext((Unit) value);
    }

    public void onNext(Unit value) {
        super.onNext(value);
        if (hotPanel.getQuote().getQuote_data() != null && hotPanel.getQuote().getQuote_data().getSectorData() != null) {

            StockDetailActivity.startActivity(fragment.mActivity, stock);
        }
    }
}
