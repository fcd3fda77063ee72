package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

/** The deeper order book below the first levels: the order book shown at a greater grade. */
public class StockExtraPankouTraditionalView extends StockPankouView {

    public StockExtraPankouTraditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateGrade(10);
    }
}
