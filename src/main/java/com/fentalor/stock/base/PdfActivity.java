/*
 * Shows a document in the shared web screen, routing PDF links through a bundled PDF.js viewer in
 * app assets. loadUrl rewrites any URL containing ".pdf" into a viewer URL before loading.
 * applyFileUrlAccess enables file-URL cross access only for the two viewer page prefixes. Every
 * in-page navigation goes through shouldOverrideUrlLoading, which recomputes that access for the
 * new URL before loading it.
 */
package com.fentalor.stock.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import android.util.Base64;

import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.yx.basic.utils.log.YXLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PdfActivity extends CommonWebViewActivity {

    /**
     * Above P, any URL is passed URL-encoded to the bundled viewer, or raw if encoding fails. On P
     * and older, only URLs containing ".pdf" go to the legacy viewer, as the Base64 of their
     * UTF-8 bytes.
     */
    private String toPdfViewerUrl(String pdfUrl) {
        String result = pdfUrl;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                result = "file:///android_asset/pdfjs/web/viewer.html?file=" + URLEncoder.encode(pdfUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                result  = "file:///android_asset/pdfjs/web/viewer.html?file=" + pdfUrl;
            }
        } else {
            // Matches ".pdf" anywhere in the lowercased URL, so "a.PDF?x=1" qualifies. Without it,
            // the URL is returned unchanged.
            if (pdfUrl.toLowerCase().lastIndexOf(".pdf") != -1) {
                byte[] urlBytes = null;
                try {
                    urlBytes = pdfUrl.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    YXLog.e(TAG, e);
                }
                // If the UTF-8 bytes could not be read, the raw URL is appended instead of Base64.
                String base64 = pdfUrl;
                if (urlBytes != null) {
                    base64 = Base64.encodeToString(urlBytes, Base64.NO_WRAP);
                }
                result= "file:///android_asset/pdfjs-legacy/web/viewer.html?file=";
                result += base64;
            }
        }
        return result;
    }

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, PdfActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        context.startActivity(intent);
    }

    /**
     * File access stays on, but both cross-file access flags start off. Only applyFileUrlAccess
     * turns them on, and only for viewer URLs.
     */
    @Override
    public void initWebView() {
        super.initWebView();
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(true);
    }

    @Override
    public void loadUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            finish();
        } else {
            if (mUrl.toLowerCase().lastIndexOf(".pdf") != -1) {
                mUrl = toPdfViewerUrl(mUrl);
            }
            applyFileUrlAccess(mWebView, mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Each flag is true only for URLs starting with one of the two viewer prefixes. Any other URL,
     * including other file URLs and null, gets both flags off.
     */
    private static void applyFileUrlAccess(WebView view, String url) {
        boolean viewer = url != null
                && (url.startsWith("file:///android_asset/pdfjs/web/viewer.html?")
                || url.startsWith("file:///android_asset/pdfjs-legacy/web/viewer.html?"));
        view.getSettings().setAllowFileAccessFromFileURLs(viewer);
        view.getSettings().setAllowUniversalAccessFromFileURLs(viewer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared and the decor view emptied after the base teardown, releasing the
        // WebView's view tree.
        mWebView = null;
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
    }

    @Override
    public void onReceivedTitle(String title) {
        // 传了固定的title不用显示加载js
        if (TextUtils.isEmpty(mTitle)) {
            super.onReceivedTitle(title);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        applyFileUrlAccess(view, url);
        view.loadUrl(url);
        return true;
    }
}
