/*
 * Opens the range rank page for the "hs" market on each throttled tap of the range entrance; it
 * needs nothing from the fragment but its activity.
 */
package com.fentalor.stock.module.quote.market;

import kotlin.Unit;

import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.rx.NextObserver;

class RangeRankObserver extends NextObserver {
    final HSMarketFragment fragment;

    RangeRankObserver(HSMarketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object o) {
        onNext((Unit) o);
    }

    public void onNext(Unit clickEvent) {
        super.onNext((Object)clickEvent);
        RangeRankActivity.start(((BaseFragment)this.fragment).mActivity, "hs");
    }
}
