/*
 * Maps a link's host, and for some routes a query parameter, to one screen. A null context or
 * empty link is ignored. Other schemes and unknown hosts are logged and open nothing. The four
 * main routes reuse MainActivity through CLEAR_TOP and SINGLE_TOP. Every route started directly
 * with an Intent gets NEW_TASK when the context is not an Activity.
 */
package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.market.AdrRankActivity;
import com.fentalor.stock.module.quote.market.DailyMarginStockActivity;
import com.fentalor.stock.module.quote.market.HkEtfRankActivity;
import com.fentalor.stock.module.quote.market.RangeRankActivity;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.market.StockScreenerActivity;
import com.yx.basic.utils.log.YXLog;

/**
 * Routes the app's "fentaLor-goto://" links to its screens.
 */
public final class SchemeRouter {

    /**
     * Compared case-insensitively with the link's scheme; the host is matched afterwards by a
     * String switch, which is case-sensitive.
     */
    public static final String SCHEME = "fentaLor-goto";

    private SchemeRouter() {
    }

    /**
     * Opens the screen a link names: main_optstocks, main_trade, main_fund and main?tag=x open
     * that tab of MainActivity; user_login opens the login screen; ipo_center opens the IPO centre; the market entrances hk_etf,
     * range_rank?market=, intraday_stocks?market=, market_rank?rankCode=, adr and stock_screener
     * open their lists. Web links (http/https) have no screen to open yet and, like unknown
     * routes, open nothing.
     */
    public static class SchemeNavigator {

        public SchemeNavigator() {
        }

        public static void navigate(Context context, String url) {
            if (context == null || TextUtils.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            if (!SCHEME.equalsIgnoreCase(uri.getScheme())) {
                YXLog.w("SchemeNavigator", "no screen for " + url);
                return;
            }
            // A missing host becomes "" and so falls to the default branch.
            String host = uri.getHost() == null ? "" : uri.getHost();
            switch (host) {
                case "main_optstocks":
                case "main_trade":
                case "main_fund":
                case "main":
                    // The Uri goes along as the intent's data. CLEAR_TOP with SINGLE_TOP removes
                    // the screens above an existing MainActivity and hands it the new intent
                    // instead of creating another one.
                    Intent intent = new Intent(context, MainActivity.class)
                            .setData(uri)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Android requires NEW_TASK when starting an activity from a non-Activity
                    // context, such as the application.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    break;
                case "user_login":
                    com.fentalor.stock.module.user.LoginActivity.start(context);
                    break;
                case "ipo_center":
                    com.fentalor.stock.module.quote.market.NewStockCenterActivity.start(context);
                    break;
                case "hk_etf":
                    HkEtfRankActivity.start(context);
                    break;
                case "range_rank":
                    RangeRankActivity.start(context, uri.getQueryParameter("market"));
                    break;
                case "intraday_stocks":
                    DailyMarginStockActivity.start(context, uri.getQueryParameter("market"));
                    break;
                case "market_rank":
                    // The rankCode query value is copied into the "platecode" extra, and the full
                    // Uri is kept as the data.
                    open(context, new Intent(context, StockRankListActivity.class).setData(uri)
                            .putExtra("platecode", uri.getQueryParameter("rankCode")));
                    break;
                case "adr":
                    open(context, new Intent(context, AdrRankActivity.class).setData(uri));
                    break;
                case "stock_screener":
                    open(context, new Intent(context, StockScreenerActivity.class).setData(uri));
                    break;
                default:
                    YXLog.w("SchemeNavigator", "unknown route " + url);
                    break;
            }
        }

        /**
         * Shared by the routes that build their own Intent, so each of them gets the same NEW_TASK
         * rule.
         */
        private static void open(Context context, Intent intent) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        /**
         * An instance-style entry that delegates to the static navigate with the activity as
         * context.
         */
        public void startActivity(Activity activity, String url) {
            navigate(activity, url);
        }
    }
}
