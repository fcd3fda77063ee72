package com.yx.basic.common.webview.handler;

/**
 * Handles the commands a web page sends through the JS bridge. The app adds its own commands
 * through handlerExt, which the handler asks about a command before giving up on it.
 */
public class CommandJSActionHandler {

    /**
     * The app's extra commands; set once when the Application class loads.
     */
    public static HandlerExt handlerExt;

    /**
     * Extra commands of an app.
     */
    public interface HandlerExt {
        /**
         * Handles the command and returns true, or returns false when it is not one of the app's.
         */
        boolean handlerAction(CommandJSActionHandler handler, String action, String json);
    }
}
