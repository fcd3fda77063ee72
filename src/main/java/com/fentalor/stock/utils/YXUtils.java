/*
 * Static helpers for opening screens and external apps and for choosing market colours, icons and
 * labels. Navigation helpers either start ACTION_VIEW intents, logging launch failures, or hand a
 * target to CommonWebViewActivity, InfoDetailActivity or SchemeRouter.SchemeNavigator.
 * dispatchBanner and handleJumpType choose among these from a numeric type, and handleJumpType may
 * first route through LoginActivity and then call itself again. The price and tick helpers read
 * the user's getLineColorHk setting on every call, so a changed setting applies at once. Lookup
 * helpers turn currency codes and list type keys into resource strings.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.fentalor.stock.R;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.BaseApplication;
import com.yx.basic.common.Global;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.utils.Check;
import com.yx.basic.utils.log.YXLog;

public abstract class YXUtils {

    /**
     * Opens url in whatever app handles ACTION_VIEW for it. A launch failure, such as no matching
     * app, is only logged, so callers get no signal.
     */
    public static void openUrl(Context ctx, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);//url为你要链接的地址
        intent.setData(uri);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            YXLog.e("YXUtils", e);
        }
    }

    /**
     * Opens this app's own store listing and returns whether the launch was started.
     */
    public static boolean rateApp(Activity activity) {
        return openGooglePlay(activity, activity.getPackageName());
    }

    /**
     * Pins the intent to the com.android.vending package. If that package is missing,
     * startActivity throws and the method returns false rather than offering a browser. A true
     * result means only that startActivity returned without throwing.
     */
    public static boolean openGooglePlay(Activity activity, String gpId) {
        String url = "https://play.google.com/store/apps/details?id=" + gpId;
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (Exception ex) {
            YXLog.e("GOOGLEAPI", ex);
            return false;
        }
        return true;
    }

    @SuppressWarnings("all")
    private static void onLaunchFailed(Activity activity) {
    }

    /**
     * Returns early for a null, finishing or destroyed activity, then starts a custom-scheme link
     * with no action set. Every failure is logged, and ActivityNotFoundException is also passed to
     * onLaunchFailed.
     */
    public static void openBerichMain(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            Intent i = new Intent();
            i.setData(Uri.parse("fentaLor-goto://berich.stock.app/main?tag=course"));
            activity.startActivity(i);
        } catch (Throwable ex) {
            YXLog.e("launch Beerich Error", ex);
            if (ex instanceof ActivityNotFoundException) {
                onLaunchFailed(activity);
            }
        }
    }

    /**
     * Opens url in an external viewer from a live activity. Null, finishing or destroyed
     * activities and empty urls are ignored, and any Throwable from the launch is logged.
     */
    public static void openInExplorer(Activity activity, String url) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent i = new Intent();
            i.setData(Uri.parse(url));
            i.setAction(Intent.ACTION_VIEW);
            activity.startActivity(i);
        } catch (Throwable ex) {
            YXLog.e("open explorer Error", ex);
        }
    }


    /**
     * Opens the quotes page in the in-app web view with an empty title; HttpDomainPath.buildWebUrl
     * builds the URL from a path ending in a '#/index' fragment.
     */
    public static void openQuotesPage(Activity fragmentActivity) {
        CommonWebViewActivity.start(fragmentActivity, "", HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index"));
    }

    /**
     * Passes target as both the destination and the title, so banner types 1 and 2, which use the
     * title, receive the target text.
     */
    public static void openAdBanner(Context fragmentActivity, int bannerType, String target) {
        openBanner(fragmentActivity,  bannerType, target, target);
    }

    /**
     * Fixes the page type to "ad_banner" for dispatchBanner.
     */
    public static void openBanner(Context context, int bannerType, String target, String title) {
        dispatchBanner(context, bannerType, target, title, "ad_banner");
    }

    /**
     * Routes a banner tap by bannerType. 0 does nothing; 1 and 2 open InfoDetailActivity with that
     * number, the title and pageType, but not target; 3 opens target in the in-app web view; 4
     * opens it in an external app; 5 hands it to the scheme router; any other value is only
     * logged. Types 3 to 5 skip an empty target, and a null context returns at once.
     */
    public static void dispatchBanner(Context context, int bannerType, String target, String title, String pageType) {
        if (context == null) {
            return;
        }
        if (bannerType == 0) {
            YXLog.w("YXUtils", "默认Banner类型");
            //不跳转
        } else if (bannerType == 1) {
            InfoDetailActivity.start(context, "", 1, title, null, pageType);
        } else if (bannerType == 2) {
            InfoDetailActivity.start(context, "", 2, title, null, pageType);
        } else if (bannerType == 5) {
            YXLog.i("YXUtils", "banner类型为跳转原生:" + target);
            if (!TextUtils.isEmpty(target)) {
                SchemeRouter.SchemeNavigator.navigate(context, target);
            }
        } else if (bannerType == 3) {
            YXLog.i("YXUtils", "banner类型为内部H5页:" + target);
            if (!TextUtils.isEmpty(target)) {
                CommonWebViewActivity.start(context, "", target);
            }
        } else if (bannerType == 4) {
            YXLog.i("YXUtils", "banner类型为外部H5页:" + target);
            if (!TextUtils.isEmpty(target)) {
                Intent intent = new Intent();
                Uri uri = Uri.parse(target);
                //url为你要链接的地址
                intent.setData(uri);
                intent.setAction(Intent.ACTION_VIEW);
                // A non-Activity context, such as the application, has no task to join, so
                // startActivity needs FLAG_ACTIVITY_NEW_TASK to succeed.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    YXLog.e("YXUtils", e);
                }
            }
        } else {
            YXLog.e("YXUtils", "其他未知的banner类型");
        }
    }

    public static void openAppMarket(Context context, String pkgName, Runnable error) {

        try {
            if (Check.isEmpty(pkgName)) {
                error.run();
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.huawei.appmarket");
            // NEW_TASK lets a non-activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            error.run();
        }
    }

    /**
     * Only a BaseActivity context is handled, because the login round-trip uses its
     * startActivityForResult callback; other contexts are ignored. When needLogin is set and the
     * user is logged out, LoginActivity starts first, and this method later reruns with the same
     * arguments. Jump types other than the three UserUIConfigResponse constants, and empty
     * targets, do nothing.
     */
    public static void handleJumpType(Context baseActivity, int  jumpType, String target, boolean needLogin) {
        if (!(baseActivity instanceof BaseActivity)){
            return;
        }
        if (needLogin && !SingleManager.getUserInfo().isLogin()) {
            Intent intent = new Intent(baseActivity, LoginActivity.class);
            ((BaseActivity) baseActivity).startActivityForResult(intent, (activity, requestCode, resultCode, data) -> {
                // Rechecks login state rather than relying on RESULT_OK alone, so a cancelled or
                // failed login ends without navigating and without another prompt.
                if (resultCode == Activity.RESULT_OK && SingleManager.getUserInfo().isLogin()) {
                    handleJumpType(baseActivity, jumpType, target, needLogin);
                }
            });
            return;
        }
        if (jumpType == (UserUIConfigResponse.JUMP_EXPLORER)) {
            YXLog.i("YXUtils", "setting类型为外部浏览器页：" + target);
            if (!TextUtils.isEmpty(target)) {
                openInExplorer((BaseActivity)baseActivity, target);
            }
        } else if (jumpType == (UserUIConfigResponse.JUMP_APP)) {
            YXLog.i("YXUtils", "setting类型为跳转原生:" + target);
            if (!TextUtils.isEmpty(target)) {
                SchemeRouter.SchemeNavigator.navigate(baseActivity, target);
            }
        } else if (jumpType == (UserUIConfigResponse.JUMP_H5)) {
            YXLog.i("YXUtils", "setting类型为内部H5页:" + target);
            if (!TextUtils.isEmpty(target)) {
                CommonWebViewActivity.start(baseActivity, "", target);
            }
        }
    }

    /**
     * Setting 1 gives the red rise arrow; any other value, including 0, gives the green one.
     * getTickFallIcon mirrors this.
     */
    @DrawableRes
    public static int getTickRiseIcon() {
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            return R.drawable.ic_tick_rise_red;
        }
        return R.drawable.ic_tick_rise_green;
    }

    @DrawableRes
    public static int getTickFallIcon() {
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            return R.drawable.ic_tick_fall_green;
        }
        return R.drawable.ic_tick_fall_red;
    }

    /**
     * Unlike the tick icons, this compares the setting with 2: 2 gives the green rise icon and
     * every other value the red one. A setting of 0 therefore yields a green tick rise icon but a
     * red price rise icon.
     */
    public static Drawable getPriceRiseIcon() {
        if (SingleManager.getUserInfo().getLineColorHk() == 2) {
            return ResourceUtils.getDrawable(R.drawable.ic_price_rise_green);
        }
        return ResourceUtils.getDrawable(R.drawable.ic_price_rise_red);
    }


    /**
     * Mirrors getPriceRiseIcon: setting 2 gives the red fall icon, and any other value the green
     * one.
     */
    public static Drawable getPriceFallIcon() {
        if (SingleManager.getUserInfo().getLineColorHk() == 2) {
            return ResourceUtils.getDrawable(R.drawable.ic_price_fall_red);
        }
        return ResourceUtils.getDrawable(R.drawable.ic_price_fall_green);
    }

    /**
     * Resolves the colour against BaseApplication.get() instead of a caller's context.
     */
    public static int getPriceColorForChange(double change) {
        return getPriceColor(BaseApplication.get(), change);
    }

    /**
     * With setting 1 (red rise, as the tick icons), negative change maps to R.color.fall and
     * positive to R.color.rise. Other settings reverse this. For example, -0.5 under setting 1
     * yields R.color.fall.
     */
    public static @ColorInt
    int getPriceColor(Context context, double change) {
        // The comparisons below follow IEEE rules: -0.0 equals 0 and shows flat, while NaN fails
        // both tests and falls through to the positive branch.
        int colorHk = SingleManager.getUserInfo().getLineColorHk();
        int color;
        if (change < 0) {
            if (colorHk != 1) {
                color = R.color.rise;
            } else {
                color = R.color.fall;
            }
        } else {
            if (change == 0) {
                color = R.color.flat;
            } else {
                if (colorHk != 1) {
                    color = R.color.fall;
                } else {
                    color = R.color.rise;
                }
            }
        }
        return ResourceUtils.getColor(context, color);
    }

    /**
     * Returns the colour for gains, matching getPriceColor for a positive change: R.color.rise
     * under setting 1 and R.color.fall otherwise. getPriceDownColorRes returns the other one.
     */
    public static @ColorRes
    int getPriceUpColorRes() {
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            return R.color.rise;
        }
        return R.color.fall;
    }

    public static @ColorRes
    int getPriceDownColorRes() {
        if (SingleManager.getUserInfo().getLineColorHk() == 1) {
            return R.color.fall;
        }
        return R.color.rise;
    }

    /**
     * Resolves getPriceUpColorRes to a packed colour through the application context.
     */
    public static @ColorInt
    int getPriceUpColor() {
        int res = getPriceUpColorRes();
        return ResourceUtils.getColor(BaseApplication.get(), res);
    }

    public static @ColorInt
    int getPriceDownColor() {
        int res = getPriceDownColorRes();
        return ResourceUtils.getColor(BaseApplication.get(), res);
    }

    /**
     * Makes the same three-way choice as getPriceColor but returns a background drawable id. For
     * example, change 1.2 gives bg_stock_price_rise under setting 1 and bg_stock_price_fall under
     * setting 2.
     */
    public static @DrawableRes
    int getPriceBackgroundRes(double change) {
        int colorHk = SingleManager.getUserInfo().getLineColorHk();
        if (change < 0) {
            if (colorHk != 1) {
                return R.drawable.bg_stock_price_rise;
            } else {
                return R.drawable.bg_stock_price_fall;
            }
        } else {
            if (change == 0) {
                return R.drawable.bg_stock_price_flat;
            } else {
                if (colorHk != 1) {
                    return R.drawable.bg_stock_price_fall;
                } else {
                    return R.drawable.bg_stock_price_rise;
                }
            }
        }
    }

    /**
     * Uses the same mapping as getPriceBackgroundRes with the shape_ drawables, loaded through the
     * application context so callers need no Context.
     */
    public static Drawable getPriceBackground(double value) {
        int colorHk = SingleManager.getUserInfo().getLineColorHk();
        int ret;
        if (value < 0) {
            ret = colorHk != 1 ? R.drawable.shape_bg_stock_price_rise : R.drawable.shape_bg_stock_price_fall;
        } else if (value == 0) {
            ret = R.drawable.shape_bg_stock_price_flat;
        } else {
            ret = colorHk != 1 ? R.drawable.shape_bg_stock_price_fall : R.drawable.shape_bg_stock_price_rise;
        }
        return ResourceUtils.getContextDrawable(BaseApplication.get(),ret);
    }

    /**
     * Sets the text colour from getPriceColorForChange, so the current line-colour setting
     * applies.
     */
    public static void applyPriceColor(double change, TextView textView) {
        int color = getPriceColorForChange(change);
        textView.setTextColor(color);
    }

    /**
     * Maps currency codes 0, 1 and 2 to the chinese_yuan, us_dollar and hk_dollar strings; any
     * other code yields the literal "--".
     */
    public static String getCurrencyName(Context context, int currencyType) {
        switch (currencyType) {
            case 0:
                return ResourceUtils.getContextString(context, R.string.chinese_yuan);
            case 1:
                return ResourceUtils.getContextString(context, R.string.us_dollar);
            case 2:
                return ResourceUtils.getContextString(context, R.string.hk_dollar);
            default:
                return "--";
        }
    }

    public static boolean isHuaweiMarketInstalled(Context context) {
        return isPackageInstalled(context, "com.huawei.appmarket");
    }

    /**
     * Scans getInstalledPackages(0) in order; on recent Android versions that list holds only
     * packages visible to this app. A null packageName returns false instead of throwing.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            if (TextUtils.equals(packageInfo.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null channel simply returns false, because TextUtils.equals tolerates null.
     */
    public static boolean isHuaweiChannel() {
        return TextUtils.equals(Global.getChannel(), "huaweiplay");
    }

    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * Falls back to the string resource def when serverText is null or empty. The resource is
     * loaded even when serverText is used.
     */
    public static String getTextOrDefault(String serverText, @StringRes int def) {
        return getNonEmptyOr(serverText, ResourceUtils.getString(def));
    }

    public static String getNonEmptyOr(String str, String defStr) {
        if (TextUtils.isEmpty(str)) {
            return defStr;
        }

        return str;
    }

    /**
     * Exact, case-sensitive match against the IPO center scheme. A null target throws
     * NullPointerException from the String switch, and openJumpTarget checks for null before
     * calling.
     */
    public static boolean isIpoCenterScheme(String target) {
        switch (target) {
            case "fentaLor-goto://ipo_center":
                return true;
            default:
                return false;
        }
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * The code "us" ends the URL with #/index?market=us, so the parameter sits inside the
     * fragment.
     */
    public static void openMarketingQuotes(Activity activity, String code) {
        CommonWebViewActivity.start(activity, "", HttpDomainPath.buildWebUrl("/transaction/marketing/quotes.html#/index") + "?market=" + code);

    }
    public static void openJumpTarget(Context fentaLorContext, int targetIdx, String target) {
        // Only the IPO center scheme requires login. A null target does not require login.
        handleJumpType(fentaLorContext, targetIdx, target, target != null && isIpoCenterScheme(target));
    }


    /**
     * Maps a list type key to its title string; keys match exactly and unknown keys return an
     * empty string. Only CONCEPT_ALL reads market, choosing panel_concept when it equals "hs" and
     * concept_all otherwise. A null type throws NullPointerException from the switch.
     */
    public static String getMarketTitle(String market, String type) {

        switch (type) {
            case "HOTETFSECOND_EBK001":
                return ResourceUtils.getString(R.string.hot_etf);

            case "MKTETF_ALL":
                return ResourceUtils.getString(R.string.hk_etf);

            case "US_ALL":
                return ResourceUtils.getString(R.string.us_all);

            case "HS_ALL":
                return ResourceUtils.getString(R.string.hs_all);

            case "CONNECT_ALL":
                return ResourceUtils.getString(R.string.hs_shares_all);

            case "NEW_ALL":
                return ResourceUtils.getString(R.string.ipo_center);

            case "DAILYFUNDING_ALL":
                return ResourceUtils.getString(R.string.margin_daily);

            case "GEM_ALL":
                return ResourceUtils.getString(R.string.gem_all);

            case "STAR_ALL":
                return ResourceUtils.getString(R.string.star_all);

            case "CONCEPT_ALL":
                return ResourceUtils.getString(
                        TextUtils.equals(market, "hs") ? R.string.panel_concept : R.string.concept_all);

            case "MAIN_ALL":
                return ResourceUtils.getString(R.string.mainboard_all);

            case "HK_ALL":
                return ResourceUtils.getString(R.string.hk_all);

            case "INDUSTRY_ALL":
                return ResourceUtils.getString(R.string.hot_industry);
        }
        return "";

    }

}
