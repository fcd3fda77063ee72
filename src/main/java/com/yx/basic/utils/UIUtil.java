package com.yx.basic.utils;

import android.app.Activity;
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

    public static int getWindowScreenWidth(Activity activity) {
        return metrics(activity).widthPixels;
    }

    public static int getWindowScreenHeight(Activity activity) {
        return metrics(activity).heightPixels;
    }

    private static DisplayMetrics metrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }
}
