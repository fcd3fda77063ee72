/*
 * Handles a throttled click on the all-stocks filter title. It reads the sort type from the
 * fragment's index grid adapter, converts it with NewsReadStore.toSortIndex, and opens the
 * fragment's rank list with the opposite of the fragment's sortAscending flag.
 */
package com.fentalor.stock.module.quote.market;

import ranking.NewsReadStore;

import kotlin.Unit;

import com.fentalor.stock.bean.market.AllStockFilter;
import com.yx.basic.common.rx.NextObserver;

class FilterClickObserver extends NextObserver {
    final HKMarketFragment fragment;
    final AllStockFilter filter;

    FilterClickObserver(HKMarketFragment fragment, AllStockFilter filter) {
        this.fragment = fragment;
        this.filter = filter;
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
        HKMarketFragment.openRankListFor(fragment, filter, NewsReadStore.toSortIndex(HKMarketFragment.getIndexGridAdapter(fragment).getSortType()),
                !HKMarketFragment.isSortAscending(fragment));
    }
}
