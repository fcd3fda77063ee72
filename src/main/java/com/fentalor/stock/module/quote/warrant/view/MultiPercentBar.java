package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fentalor.stock.bean.market.MultiOverviewItem;

/**
 * A bar split by the shares of several parts (the market lists' multi-overview row, never shown
 * there).
 */
public class MultiPercentBar extends View {
    private MultiOverviewItem data;

    public MultiPercentBar(Context context) {
        this(context, null);
    }

    public MultiPercentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(MultiOverviewItem data) {
        this.data = data;
        invalidate();
    }
}
