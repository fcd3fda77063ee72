/*
 * Opens a page in the common web view, taking a title, a URL and title-bar and close-button
 * visibility as intent extras packed by start. init and initWebView only delegate to
 * CommonWebViewActivity.
 */
package com.fentalor.stock.module.debug;

import android.content.Context;
import android.content.Intent;

import com.fentalor.stock.module.web.CommonWebViewActivity;

public class DebugWebViewActivity extends CommonWebViewActivity {
    /**
     * WebTestActivity launches pages through this method, passing a saved TestPage's name, url and
     * visibility flags.
     */
    public static void start(Context context, String title, String url, boolean titleBarVisible, boolean closeBtnVisible) {
        Intent intent = new Intent(context, DebugWebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_titlebar_visible", titleBarVisible);
        intent.putExtra("key_close_btn_visible", closeBtnVisible);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        super.init();
    }

    @Override
    protected void initWebView() {
        super.initWebView();
    }


}
