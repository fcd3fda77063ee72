/*
 * A click listener tying one MonitorItem to the HSMarketFragment that shows it. Each click hands
 * both, with the tapped view, to HSMarketFragment.showMonitorMenu.
 */
package com.fentalor.stock.module.quote.market;

import android.view.View;

import com.fentalor.stock.module.quote.api.bean.MonitorItem;

/**
 * A tap on the A-share page's monitor row opens its menu.
 */
class MonitorContentClickListener implements View.OnClickListener {
    private final HSMarketFragment fragment;
    /**
     * Fixed at construction, so a row bound to a new item needs a new listener.
     */
    private final MonitorItem item;

    MonitorContentClickListener(HSMarketFragment fragment, MonitorItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HSMarketFragment.showMonitorMenu(fragment, item, v);
    }
}
