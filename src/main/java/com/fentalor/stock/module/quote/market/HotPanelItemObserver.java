/*
 * Opens the stock detail page for a hot plate cell's stock on each throttled tap, but only when
 * the cell's quote has quote data that includes sector data; otherwise the tap is ignored.
 */
package com.fentalor.stock.module.quote.market;

import kotlin.Unit;

import com.fentalor.stock.bean.market.HotPanelItem;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;
import com.yx.quote.domainmodel.model.Stock;

class HotPanelItemObserver extends NextObserver {
    final HSMarketFragment fragment;
    final HotPanelItem item;
    final Stock stock;

    HotPanelItemObserver(HSMarketFragment fragment, HotPanelItem item, Stock stock) {
        this.fragment = fragment;
        this.item = item;
        this.stock = stock;
    }

    @Override
    public void onNext(Object o) {
        onNext((Unit) o);
    }

    /**
     * Unlike the other click observers in this package, this one does not call super.onNext before
     * acting.
     */
    public void onNext(Unit clickEvent) {
        if (this.item.getQuote().getQuote_data() != null && this.item.getQuote().getQuote_data().getSectorData() != null) {
            StockDetailActivity.startActivity(((BaseFragment)this.fragment).mActivity, this.stock);
        }
    }
}
