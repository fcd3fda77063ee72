/*
 * Shows a web page under an optional title bar. initBaseView runs init, initWebView and loadUrl in
 * that order, and each step depends on the one before it. Subclasses provide mTitle and mUrl by
 * overriding getBundleData, and may also override shouldOverrideUrlLoading and onReceivedTitle,
 * because the WebView clients call those public methods.
 */
package com.fentalor.stock.module.web;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.jshandler.YXCommandJSActionHandler;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.webview.YXWebView;

/**
 * A web page in the app: the page at "key_url" under a title bar ("key_title", or the page's own
 * title), hidden by "key_titlebar_visible" = false; "key_close_btn_visible" shows a close button
 * beside back. Links open inside the page. The page's JS bridge commands go to the app's
 * YXCommandJSActionHandler.
 */
public class CommonWebViewActivity extends BaseActivity {

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLEBAR_VISIBLE = "key_titlebar_visible";
    public static final String KEY_CLOSE_BTN_VISIBLE = "key_close_btn_visible";

    /**
     * These fields are protected so that subclasses can set the URL and title or reach the
     * WebView.
     */
    protected YXWebView mWebView;
    protected SmartRefreshLayout refreshLayout;
    protected String mUrl;
    protected String mTitle;
    private TextView titleView;

    /**
     * The title and URL travel as extras, and a subclass's getBundleData may read other sources
     * instead.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_URL, url);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_web_view;
    }

    /**
     * UsQuoteStatementActivity overrides this to set a fixed title and URL without any extras.
     */
    @Override
    protected void getBundleData() {
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mUrl = getIntent().getStringExtra(KEY_URL);
    }

    @Override
    protected void initBaseView() {
        // init must run first because it looks up mWebView. initWebView then configures the view,
        // and loadUrl comes last so the clients and JS handler are in place before the first page
        // loads.
        init();
        initWebView();
        loadUrl();
    }

    protected void init() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText(mTitle);
        // When the extras are absent, the title bar shows and the close button stays hidden.
        findViewById(R.id.title_bar).setVisibility(
                getIntent().getBooleanExtra(KEY_TITLEBAR_VISIBLE, true) ? View.VISIBLE : View.GONE);
        View close = findViewById(R.id.iv_close);
        close.setVisibility(getIntent().getBooleanExtra(KEY_CLOSE_BTN_VISIBLE, false) ? View.VISIBLE : View.GONE);
        // Close ends the screen at once, while back goes through onBackPressed and steps through
        // the page history first.
        close.setOnClickListener(v -> finish());
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        refreshLayout = findViewById(R.id.refresh_layout);
        // Both pull-to-refresh and load-more are turned off, so the refresh layout only wraps the
        // page.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        mWebView = findViewById(R.id.web_view);
    }

    protected void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The page's JS bridge commands are handled by YXCommandJSActionHandler.
        mWebView.setJsActionHandlerClass(YXCommandJSActionHandler.class);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The call is passed to the overridable method. Its default of false lets the
                // WebView load the URL itself, which keeps links inside this page.
                return CommonWebViewActivity.this.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                CommonWebViewActivity.this.onReceivedTitle(title);
            }
        });
    }

    public void loadUrl() {
        // With a null URL nothing loads and the view stays blank.
        if (mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * The page's title is shown when the screen was given none.
     */
    public void onReceivedTitle(String title) {
        // A title given to the screen wins. An empty string counts as no title, so the page's
        // title is used.
        if (mTitle == null || mTitle.isEmpty()) {
            titleView.setText(title);
        }
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first steps back through the page history and closes the screen only when there is
        // no history left.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers a screen destroyed before init found the view.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
