/*
 * Formats the touched day for the HK short-selling cross box as three lines: the date, the short
 * ratio and the close.
 */
package com.fentalor.stock.module.quote.view.economic.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.view.economic.EconomicCrossView;
import com.fentalor.stock.module.quote.view.economic.KLinePoint;

import java.util.Locale;

/** The touched day of the HK short-selling chart: ratio and close. */
public class SellingRatioCrossView extends EconomicCrossView {

    public SellingRatioCrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String describe(KLinePoint point) {
        // value is printed as a percent and extra as the close, both with two decimals; a value of
        // 12.5 gives Short 12.50%.
        return String.format(Locale.US, "%d\nShort %.2f%%\nClose %.2f", point.date, point.value, point.extra);
    }
}
