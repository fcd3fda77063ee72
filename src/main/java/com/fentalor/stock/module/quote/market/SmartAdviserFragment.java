package com.fentalor.stock.module.quote.market;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The market tab's "stock king" page.
 */
public class SmartAdviserFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_smart_adviser;
    }
}
