package com.yx.basic.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.yx.basic.base.BaseApplication;

/**
 * Screen sizes and dp conversion.
 */
public final class UIUtil {

    private UIUtil() {
    }

    public static int dip2px(float dp) {
        return (int) (dp * BaseApplication.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getWindowScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
