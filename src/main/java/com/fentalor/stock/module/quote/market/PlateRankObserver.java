/*
 * Handles throttled taps on the HS_ALL filter title by opening that plate's full rank list with
 * the same sort the grid shows: the sort type comes from the grid's current key, and the
 * descending flag is inverted into the ascending extra.
 */
package com.fentalor.stock.module.quote.market;

import ranksort.RankSortHelper;

import kotlin.Unit;

import com.fentalor.stock.bean.market.AllStockFilter;
import com.yx.basic.common.rx.NextObserver;

class PlateRankObserver extends NextObserver {
    final HSMarketFragment fragment;
    final AllStockFilter item;

    PlateRankObserver(HSMarketFragment fragment, AllStockFilter item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onNext(Object o) {
        onNext((Unit) o);
    }

    public void onNext(Unit clickEvent) {
        super.onNext((Object)clickEvent);
        HSMarketFragment.openPlateRank(this.fragment, this.item, RankSortHelper.toSortType(HSMarketFragment.getSortState(this.fragment)
                .getSortKey()), !HSMarketFragment.isSortDescending(this.fragment));
    }
}
