package com.fentalor.stock.module.quote.market;

import ranksort.RankSortHelper;

import event.ClickEvent;

import com.fentalor.stock.bean.market.AllStockFilterItem;
import com.yx.basic.common.rx.NextObserver;

/**
 * Opens the plate rank with the grid's current sort key. The ascending flag is the inverse of the
 * fragment's descending state.
 */
class PlateRankObserver extends NextObserver {
    final HSMarketFragment fragment;
    final AllStockFilterItem item;

    PlateRankObserver(HSMarketFragment fragment, AllStockFilterItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onNext(Object o) {
        onNext((ClickEvent) o);
    }

    public void onNext(ClickEvent clickEvent) {
        super.onNext((Object)clickEvent);
        HSMarketFragment.openPlateRank(this.fragment, this.item, RankSortHelper.toSortType(HSMarketFragment.getSortState(this.fragment)
                .getSortKey()), !HSMarketFragment.isSortDescending(this.fragment));
    }
}
