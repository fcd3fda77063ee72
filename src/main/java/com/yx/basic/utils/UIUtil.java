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

    /** The height of the status bar (0 where there is none). */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(activity, colorRes));
    }

    /** Dark status bar icons, for a light screen. */
    public static void lightMode(Activity activity) {
        android.view.View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** Light status bar icons, for a dark screen. */
    public static void darkMode(Activity activity) {
        android.view.View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static int sp2px(float sp) {
        return (int) (sp * BaseApplication.get().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
