package com.fentalor.stock.module.quote.view.economic;

import android.content.Context;
import android.util.AttributeSet;

/** The US short-sale chart: the daily short-sale ratio as bars. */
public class UsSellingEconomicView extends EconomicView {

    public interface OnUsKLineListener extends EconomicView.OnKLineListener {
    }

    public UsSellingEconomicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean drawsBars() {
        return true;
    }
}
