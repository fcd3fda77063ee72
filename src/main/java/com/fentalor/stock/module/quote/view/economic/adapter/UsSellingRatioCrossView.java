package com.fentalor.stock.module.quote.view.economic.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.KLinePoint;

import java.util.Locale;

/** The touched day of the US short-sale chart: shares sold short and their ratio. */
public class UsSellingRatioCrossView extends EconomicCrossView {

    public UsSellingRatioCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String describe(KLinePoint point) {
        return String.format(Locale.US, "%d\nShort %.0f (%.2f%%)", point.date, point.extra, point.value);
    }
}
