package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Start-up configuration calls of the stand-in, answered from data/config.json: menu config per
 * environment, organization per app type, system configs by key, default watch list, the server's
 * clock, order settings, VA derivatives, the smart-picks list and the countries' phone area codes.
 */
class ConfigApi {

    private final StandInServer server;
    private final java.util.concurrent.atomic.AtomicInteger crashReports = new java.util.concurrent.atomic.AtomicInteger();

    ConfigApi(StandInServer server) {
        this.server = server;
        server.route("config/api/navigation-config/v1", request -> member("navigation", request.param("env")));
        server.route("config/api/organization-info/v2", request -> {
            int appType = Integer.parseInt(request.param("appType"));
            for (JsonElement element : config().getAsJsonArray("organizations")) {
                JsonObject org = element.getAsJsonObject();
                if (org.get("appType").getAsInt() == appType) {
                    JsonObject info = org.deepCopy();
                    // The online service page is on this server, as the caller reached it.
                    info.addProperty("onlineServiceUrl", "http://" + request.host + org.get("onlineServicePath").getAsString());
                    info.remove("onlineServicePath");
                    return info;
                }
            }
            throw new StandInServer.ApiException(404, "no organization for app type " + appType);
        });
        server.route("config/api/system-config/v1", request -> systemConfig(request.param("key")));
        server.route("config/api/middle-platform-config/v1", request -> {
            JsonObject entry = systemConfig(request.param("key"));
            JsonObject data = new JsonObject();
            data.add("key", entry.get("key"));
            data.addProperty("content", entry.has("content") ? entry.get("content").getAsString() : "");
            return data;
        });
        server.route("config/api/default-watch-list/v1", request -> config().get("defaultWatchList"));
        server.route("config/api/country-area/v1", request -> config().get("countryAreas"));
        // The crash reporter's uploads (Bugly's report URL points here): counted, not read.
        server.route("bugly/report", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("received", crashReports.incrementAndGet());
            return data;
        });
        server.route("config/api/server-time/v1", request -> {
            Date now = new Date();
            JsonObject data = new JsonObject();
            data.addProperty("serverDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
            data.addProperty("serverTime", now.getTime());
            return data;
        });
        server.route("config/api/order-query-range/v1", request -> {
            JsonObject data = new JsonObject();
            data.add("value", config().get("orderQueryRangeMonths"));
            return data;
        });
        server.route("config/api/gtd-expire-day/v1", request -> {
            JsonObject data = new JsonObject();
            data.add("orderExpiryDate", config().get("gtdExpireDays"));
            return data;
        });
        server.route("config/api/va-derivatives/v1", request -> config().getAsJsonArray("vaDerivatives"));
        server.route("config/api/smart-picks/v1", request -> {
            JsonArray list = config().getAsJsonArray("smartPicks");
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
    }

    private JsonObject config() {
        return server.data("config");
    }

    private JsonElement member(String group, String key) throws StandInServer.ApiException {
        JsonElement value = config().getAsJsonObject(group).get(key);
        if (value == null) {
            throw new StandInServer.ApiException(404, "no " + group + " for " + key);
        }
        return value;
    }

    private JsonObject systemConfig(String key) throws StandInServer.ApiException {
        JsonObject entry = member("systemConfig", key).getAsJsonObject().deepCopy();
        entry.addProperty("key", key);
        return entry;
    }
}
