package com.fentalor.stock.utils;

import android.content.res.Resources;

/** dp to pixels on the device's screen. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
