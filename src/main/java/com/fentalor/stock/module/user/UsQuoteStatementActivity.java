package com.fentalor.stock.module.user;

import android.app.Activity;
import android.content.Intent;

import com.fentalor.stock.R;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.base.OnActivityResultListener;
import com.yx.basic.common.HttpDomainPath;

/**
 * The US quote statement that a user signs before US quotes are shown: the broker's statement page,
 * whose Confirm / Refuse go through the JS bridge (command_confirm_us_quote_statement), which ends
 * this screen with RESULT_OK once confirmed.
 */
public class UsQuoteStatementActivity extends CommonWebViewActivity {

    public static final String PAGE = "/webapp/statement/us-quote-statement.html";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, UsQuoteStatementActivity.class));
    }

    public static void startForResult(Activity activity, OnActivityResultListener listener) {
        ((BaseActivity) activity).startActivityForResult(new Intent(activity, UsQuoteStatementActivity.class), listener);
    }

    @Override
    protected void getBundleData() {
        mTitle = getString(R.string.us_quote_statement);
        mUrl = HttpDomainPath.buildWebUrl(PAGE);
    }
}
