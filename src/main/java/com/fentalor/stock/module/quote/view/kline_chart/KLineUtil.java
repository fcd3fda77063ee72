/*
 * Converts dp to whole pixels with the system display density, so no Context is needed.
 */
package com.fentalor.stock.module.quote.view.kline_chart;

import android.content.res.Resources;

/** Sizes of the chart views. */
public final class KLineUtil {

    private KLineUtil() {
    }

    public static int dip2px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 28 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
