package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseApplication;

/**
 * Resource look-ups through the application (or a given context), and compound-drawable helpers
 * for TextViews.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    private static Context app() {
        return BaseApplication.get();
    }

    public static String getString(int resId) {
        return app().getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return app().getString(resId, args);
    }

    public static String getString(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static String formatString(int resId, Object... args) {
        return app().getString(resId, args);
    }

    public static String getContextString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return app().getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(app(), resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * The colour as the context's current theme (day or night skin) resolves it.
     */
    public static int getSkinColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(app(), resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable getContextDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * The argument of the market tips' text patterns: the app's name.
     */
    public static String getTipArgument() {
        return getString(R.string.app_name);
    }

    /**
     * Puts the drawable above the text (empty-state icons), sized widthPx x heightPx.
     */
    public static void setTextDrawable(Activity activity, TextView textView, int drawableRes, int widthPx, int heightPx) {
        textView.setCompoundDrawables(null, sized(activity, drawableRes, widthPx, heightPx), null, null);
    }

    /**
     * Puts the drawable after the text, sized widthPx x heightPx.
     */
    public static void setEndDrawable(Activity activity, TextView textView, int drawableRes, int widthPx, int heightPx) {
        textView.setCompoundDrawablesRelative(null, null, sized(activity, drawableRes, widthPx, heightPx), null);
    }

    public static void setCompoundDrawable(Activity activity, TextView textView, int drawableRes, int widthPx, int heightPx) {
        setCompoundDrawable(activity, textView, ContextCompat.getDrawable(activity, drawableRes), widthPx, heightPx);
    }

    /**
     * Puts the drawable (or nothing, for null) to the right of the text, sized widthPx x heightPx.
     */
    public static void setCompoundDrawable(Activity activity, TextView textView, Drawable drawable, int widthPx, int heightPx) {
        if (drawable != null) {
            drawable.setBounds(0, 0, widthPx, heightPx);
        }
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    private static Drawable sized(Context context, int drawableRes, int widthPx, int heightPx) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            drawable.setBounds(0, 0, widthPx, heightPx);
        }
        return drawable;
    }
}
