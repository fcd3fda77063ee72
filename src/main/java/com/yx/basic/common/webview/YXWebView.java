package com.yx.basic.common.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.webview.handler.CommandJSActionHandler;
import com.yx.basic.utils.log.YXLog;

import java.lang.reflect.Constructor;

/**
 * The app's WebView. A page calls native code through the JS object "YXJSBridge":
 * {@code YXJSBridge.postMessage(action, paramsJson)}; each call is handed, on the main thread, to
 * the CommandJSActionHandler created for this view (of the class the host sets, made through its
 * (YXWebView) constructor). The handler answers the page through {@link #callbackToJs}.
 */
public class YXWebView extends WebView {

    public static final String BRIDGE_NAME = "YXJSBridge";
    /** The page function that receives every answer: {@code window.YXJSBridgeCallback(result)}. */
    public static final String CALLBACK_NAME = "YXJSBridgeCallback";

    private static final String TAG = "YXWebView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Class<? extends CommandJSActionHandler> handlerClass = CommandJSActionHandler.class;
    private CommandJSActionHandler handler;

    /** The outcome of the ID scan started with startJumio. */
    public interface OnNfcRecognizeCompleteListener {
        void onSuccess(String data);

        void onFail(String errorMsg);
    }

    public YXWebView(Context context) {
        super(context);
        init();
    }

    public YXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /** The handler class of this view's commands; it needs a public (YXWebView) constructor. */
    public void setJsActionHandlerClass(Class<? extends CommandJSActionHandler> cls) {
        handlerClass = cls;
        handler = null;
    }

    /** The handler of this view's commands, made on first use. */
    public CommandJSActionHandler getJsActionHandler() {
        if (handler == null) {
            try {
                Constructor<? extends CommandJSActionHandler> ctor = handlerClass.getConstructor(YXWebView.class);
                handler = ctor.newInstance(this);
            } catch (ReflectiveOperationException e) {
                YXLog.e(TAG, e);
                handler = new CommandJSActionHandler(this);
            }
        }
        return handler;
    }

    /** The hosting screen, or null when the view is not in a BaseActivity. */
    public BaseActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Closes the screen that shows the page. */
    public void closeWebView() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Jumio ID scan (a device and sign-in service that is not available here): a plain stand-in
     * that reports at once that the scan can't be done.
     */
    public void startJumio(String apiSecret, String apiToken, String callBackUrl, OnNfcRecognizeCompleteListener listener) {
        if (listener != null) {
            listener.onFail("ID scan is not available on this device");
        }
    }

    /** Loads the page with the current user's cookies. */
    @Override
    public void loadUrl(String url) {
        syncUserCookies(url);
        super.loadUrl(url);
    }

    /** Writes the current user's cookies (x-uid, x-token) for the page shown, if on the app's own domains. */
    public void syncUserCookies() {
        syncUserCookies(getUrl());
    }

    private void syncUserCookies(String url) {
        if (url == null || !isOwnDomain(Uri.parse(url))) {
            return;
        }
        UserInfo user = SingleManager.getUserInfo();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(url, "x-uid=" + (user == null ? "" : user.getXUid()));
        cookies.setCookie(url, "x-token=" + (user == null || user.getToken() == null ? "" : user.getToken()));
    }

    private static boolean isOwnDomain(Uri page) {
        for (String base : new String[]{HttpDomainPath.getH5DomainUrl(), HttpDomainPath.getHzDomainUrl(), HttpDomainPath.getJyDomainUrl()}) {
            Uri own = Uri.parse(base);
            if (own.getScheme().equalsIgnoreCase(page.getScheme())
                    && own.getEncodedAuthority().equalsIgnoreCase(page.getEncodedAuthority())) {
                return true;
            }
        }
        return false;
    }

    /** Calls the page's callback with the result object (JSON text). */
    public void callbackToJs(String resultJson) {
        String script = "window." + CALLBACK_NAME + " && window." + CALLBACK_NAME + "(" + resultJson + ")";
        Runnable run = () -> evaluateJavascript(script, null);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    /** The object the page sees as YXJSBridge; its calls come on a WebView thread. */
    public class Bridge {
        @JavascriptInterface
        public void postMessage(String action, String paramsJson) {
            mainHandler.post(() -> getJsActionHandler().handlerAction(action, paramsJson == null ? "{}" : paramsJson));
        }
    }
}
