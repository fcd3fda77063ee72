package com.fentalor.stock.utils;

import android.content.Context;
import android.content.res.Resources;

import com.yx.basic.utils.UIUtil;

/** dp to pixels and the screen size. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return UIUtil.getWindowScreenWidth(context);
    }
}
