/*
 * Handles throttled taps on the hot ETF entrance by calling refreshHotEtf, which either opens the
 * cached ETF rank or fetches it first.
 */
package com.fentalor.stock.module.quote.market;

import kotlin.Unit;

import com.yx.basic.common.rx.NextObserver;

class HotEtfObserver extends NextObserver {
    final HSMarketFragment fragment;

    HotEtfObserver(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object o) {
        onNext((Unit) o);
    }

    public void onNext(Unit clickEvent) {
        super.onNext((Object)clickEvent);
        HSMarketFragment.refreshHotEtf(this.fragment);
    }
}
