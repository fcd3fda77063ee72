/*
 * An injector for MultiOverviewItem rows that keeps its HSMarketFragment. Each onInject is
 * forwarded to HSMarketFragment.bindMultiOverview with that fragment, the item and the injector.
 */
package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.bean.market.MultiOverviewItem;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

/**
 * Binds the A-share page's multi-market overview row.
 */
class MultiOverviewInjector implements SlimInjector<MultiOverviewItem> {
    private final HSMarketFragment fragment;

    MultiOverviewInjector(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInject(MultiOverviewItem item, IViewInjector injector) {
        HSMarketFragment.bindMultiOverview(fragment, item, injector);
    }
}
