package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The web pages and the page log upload of the stand-in. The broker's web app can't be had: for
 * every page path the app builds (HttpDomainPath.buildWebUrl under webapp/, transaction/, hqzx/,
 * acct/) the stand-in serves the plainest page that names that path (the US quote statement
 * with its Confirm / Refuse buttons); other paths there are 404.
 * POST log/api/elk-log/v1 {logs: [...]} keeps the page logs the app uploads and answers how many
 * it took; the test path stand-in/test/elk-logs lists the logs kept.
 */
class WebApi {

    static final String[] PAGE_ROOTS = {"webapp/", "transaction/", "hqzx/", "acct/"};

    /**
     * The US quote statement: Confirm / Refuse record the answer on the signed-in user (token from
     * the page's x-token cookie) and then tell the app through the bridge.
     */
    static final String US_QUOTE_STATEMENT = "/webapp/statement/us-quote-statement.html";
    private static final String STATEMENT_FORM = "<p>US market data is for your personal, non-professional use only.</p>"
            + "<button onclick=\"sign('confirm')\">Confirm</button> <button onclick=\"sign('refuse')\">Refuse</button>"
            + "<script>function sign(status) {"
            + "var token = (document.cookie.match(/(?:^|; )x-token=([^;]*)/) || [])[1] || '';"
            + "var x = new XMLHttpRequest(); x.open('POST', '/user/api/us-quote-statement/v1');"
            + "x.setRequestHeader('Content-Type', 'application/json'); x.setRequestHeader('Authorization', token);"
            + "x.onload = function () { YXJSBridge.postMessage('command_confirm_us_quote_statement', JSON.stringify({status: status})); };"
            + "x.send(JSON.stringify({status: status}));}</script>";

    private final JsonArray elkLogs = new JsonArray();

    WebApi(StandInServer server) {
        for (String root : PAGE_ROOTS) {
            server.routePrefix(root, WebApi::page);
        }
        server.route("log/api/elk-log/v1", request -> {
            JsonArray logs = request.body == null || !request.body.has("logs") ? null : request.body.getAsJsonArray("logs");
            if (logs == null) {
                throw new StandInServer.ApiException(400, "missing logs");
            }
            synchronized (elkLogs) {
                for (JsonElement log : logs) {
                    elkLogs.add(log);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", logs.size());
            return data;
        });
        server.route("stand-in/test/elk-logs", request -> {
            synchronized (elkLogs) {
                return elkLogs.deepCopy();
            }
        });
    }

    private static Object page(StandInServer.Request request) {
        String path = "/" + request.path;
        if (!path.endsWith(".html")) {
            return new StandInServer.Raw(404, "text/plain; charset=utf-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
        }
        String name = escape(path);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1>" + (path.equals(US_QUOTE_STATEMENT) ? STATEMENT_FORM : "") + "</body></html>";
        return new StandInServer.Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
