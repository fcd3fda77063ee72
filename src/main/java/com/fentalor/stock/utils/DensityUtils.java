package com.fentalor.stock.utils;

import android.content.Context;

import com.yx.basic.utils.UIUtil;

/**
 * dp to pixels and the screen size.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return UIUtil.dip2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return UIUtil.getWindowScreenWidth(context);
    }
}
