package webhandler;

import com.yx.basic.common.webview.handler.CommandJSActionHandler;

/**
 * The HK app's extra JS commands. The app's commands are all handled by its
 * YXCommandJSActionHandler, so this one takes none of its own.
 */
public class HkJsActionHandlerExt implements CommandJSActionHandler.HandlerExt {

    @Override
    public boolean handlerAction(CommandJSActionHandler handler, String action, String json) {
        return false;
    }
}
