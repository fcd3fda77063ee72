package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.yx.basic.utils.UIUtil;

/** dp to pixels, the screen size and the window dimming behind popups. */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(float dp) {
        return UIUtil.dip2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return UIUtil.getWindowScreenWidth(context);
    }

    /** Dims (alpha < 1) or restores (1) the activity's window behind a popup. */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }
}
