package com.fentalor.stock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fentalor.stock.enter.MainActivity;
import com.yx.basic.utils.log.YXLog;

/**
 * Routes the app's "fentaLor-goto://" links to its screens.
 */
public final class SchemeRouter {

    public static final String SCHEME = "fentaLor-goto";

    private SchemeRouter() {
    }

    /**
     * Opens the screen a link names: main_optstocks, main_trade, main_fund and main?tag=x open
     * that tab of MainActivity; user_login opens the login screen; ipo_center opens the IPO centre. Web links (http/https) have no
     * screen to open yet and, like unknown routes, open nothing.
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
            String host = uri.getHost() == null ? "" : uri.getHost();
            switch (host) {
                case "main_optstocks":
                case "main_trade":
                case "main_fund":
                case "main":
                    Intent intent = new Intent(context, MainActivity.class)
                            .setData(uri)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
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
                default:
                    YXLog.w("SchemeNavigator", "unknown route " + url);
                    break;
            }
        }

        public void startActivity(Activity activity, String url) {
            navigate(activity, url);
        }
    }
}
