package com.yx.basic.common.webview.handler;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.utils.log.YXLog;

/**
 * Handles the commands a web page sends through the JS bridge of one YXWebView and answers the
 * page: each answer is {action, code, data} for success (code 0) or {action, code, msg} for an
 * error, passed to the page's callback. The app adds its own commands by subclassing and through
 * handlerExt, which the handler asks about a command before giving up on it.
 */
public class CommandJSActionHandler {

    /** Code of an answer that reports success. */
    public static final int CODE_SUCCESS = 0;
    /** Code of an error answer that gives no code of its own. */
    public static final int CODE_ERROR = -1;

    /**
     * The app's extra commands; set once when the Application class loads.
     */
    public static HandlerExt handlerExt;

    public final String TAG = getClass().getSimpleName();
    protected YXWebView mWebView;

    /**
     * Extra commands of an app.
     */
    public interface HandlerExt {
        /**
         * Handles the command and returns true, or returns false when it is not one of the app's.
         */
        boolean handlerAction(CommandJSActionHandler handler, String action, String json);
    }

    public CommandJSActionHandler(YXWebView webView) {
        this.mWebView = webView;
    }

    /**
     * A command this handler does not know: the app's extension may take it, else the page is told
     * it is not supported.
     */
    public void handlerAction(String action, String json) {
        if (handlerExt != null && handlerExt.handlerAction(this, action, json)) {
            return;
        }
        YXLog.w(TAG, "unsupported action " + action);
        notifyErrorToJs(action, "unsupported action: " + action);
    }

    /** Answers the page: success, with data (a JSON text is passed as JSON, other text as a string). */
    public void notifySuccessToJs(String action, String data) {
        JsonObject result = new JsonObject();
        result.addProperty("action", action);
        result.addProperty("code", CODE_SUCCESS);
        result.add("data", parseOrString(data));
        mWebView.callbackToJs(result.toString());
    }

    public void notifyErrorToJs(String action, String msg) {
        notifyErrorToJs(action, CODE_ERROR, msg);
    }

    /** Answers the page: an error with its code and message. */
    public void notifyErrorToJs(String action, int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("action", action);
        result.addProperty("code", code);
        result.addProperty("msg", msg == null ? "" : msg);
        mWebView.callbackToJs(result.toString());
    }

    /**
     * The user may have changed on a screen started from the page (login, bind phone): the page's
     * user cookies are written again while its screen is still open.
     */
    public void refreshActivity(BaseActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            mWebView.syncUserCookies();
        }
    }

    private static com.google.gson.JsonElement parseOrString(String data) {
        if (data != null) {
            String text = data.trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    return JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    // not JSON after all: sent as text
                }
            }
        }
        return data == null ? com.google.gson.JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(data);
    }
}
