package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.yx.basic.base.BaseFragment;

/**
 * Base of the stock page's sections: which tab a section is, how often (ms) its data is
 * refreshed, and its page id for analytics (0 when none).
 */
public abstract class BaseStockTabFragment extends BaseFragment {

    public int getStockTabType() {
        return 0;
    }

    public int getRefreshInterval() {
        return 0;
    }

    public int getPageId() {
        return 0;
    }
}
