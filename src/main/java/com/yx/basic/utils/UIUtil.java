package com.yx.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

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

    /** The height of the system navigation bar (0 where there is none). */
    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Dims (alpha below 1) or restores the activity's window behind a popup. */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int sp2px(float sp) {
        return (int) (sp * BaseApplication.get().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
