/*
 * Serves two routes through the shared server. Banners are filtered by their numeric position and
 * returned without it; a jump link that starts with "/" is made absolute against the host the
 * request came in on. An uploaded multipart body is scanned for its "file" and "market" fields,
 * and each word of the file is matched case-insensitively against the codes of the quote
 * securities, optionally limited to one market.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in's watch-list extras: the marketing banners of a place in the app (data/optstock.json)
 * and the stocks found in an uploaded picture. Reading a picture can't be had here: the stand-in
 * takes the security codes written as plain text in the uploaded file (whole words, e.g. "00700 AAPL")
 * and answers the securities of data/quotes.json with those codes; none found is code 910001, an
 * empty upload 910002.
 */
class OptStockApi {

    static final int CODE_NOTHING_FOUND = 910001;
    static final int CODE_EMPTY_PICTURE = 910002;

    private static final Pattern FIELD = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]+)\"[^\\r\\n]*\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL);
    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9.]+");

    private final StandInServer server;

    OptStockApi(StandInServer server) {
        this.server = server;
        server.route("config/api/banner/v1", request -> {
            int position = Integer.parseInt(request.param("position"));
            JsonArray list = new JsonArray();
            for (JsonElement banner : server.data("optstock").getAsJsonArray("banners")) {
                if (banner.getAsJsonObject().get("position").getAsInt() == position) {
                    JsonObject item = banner.getAsJsonObject().deepCopy();
                    item.remove("position");
                    // A page of the broker's web app is on this server, as the caller reached it.
                    String jump = item.get("jumpUrl").getAsString();
                    if (jump.startsWith("/")) {
                        item.addProperty("jumpUrl", "http://" + request.host + jump);
                    }
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.route("user/api/stock-from-photo/v1", this::stockFromPhoto);
    }

    private Object stockFromPhoto(StandInServer.Request request) throws StandInServer.ApiException {
        String body = new String(request.bytes, StandardCharsets.ISO_8859_1);
        String file = null;
        String market = "ALL";
        Matcher field = FIELD.matcher(body);
        while (field.find()) {
            if ("file".equals(field.group(1))) {
                file = field.group(2);
            } else if ("market".equals(field.group(1))) {
                market = field.group(2).trim();
            }
        }
        if (file == null || file.isEmpty()) {
            throw new StandInServer.ApiException(CODE_EMPTY_PICTURE, "empty picture");
        }
        JsonArray found = new JsonArray();
        Matcher word = WORD.matcher(file);
        while (word.find()) {
            for (JsonElement element : server.data("quotes").getAsJsonArray("securities")) {
                JsonObject sec = element.getAsJsonObject();
                String secMarket = sec.get("market").getAsString();
                boolean marketOk = "ALL".equalsIgnoreCase(market) || secMarket.equalsIgnoreCase(market);
                if (marketOk && sec.get("code").getAsString().equalsIgnoreCase(word.group()) && !contains(found, sec)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("market", secMarket);
                    item.addProperty("code", sec.get("code").getAsString());
                    item.addProperty("name", sec.get("name").getAsString());
                    found.add(item);
                }
            }
        }
        if (found.size() == 0) {
            throw new StandInServer.ApiException(CODE_NOTHING_FOUND, "no stock found in the picture");
        }
        JsonObject data = new JsonObject();
        data.add("arr_list", found);
        return data;
    }

    private static boolean contains(JsonArray found, JsonObject sec) {
        for (JsonElement item : found) {
            JsonObject o = item.getAsJsonObject();
            if (o.get("code").getAsString().equals(sec.get("code").getAsString())
                    && o.get("market").getAsString().toLowerCase(Locale.ROOT).equals(sec.get("market").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
