package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Warrant and CBBC market calls of the stand-in (paths quote/api/derivative/...), computed from
 * data/derivative.json: underlyings with their prices, and each warrant (call/put) or CBBC
 * (bull/bear, call level) with its underlying, outstanding units and today's net capital flow.
 * <p>
 * asset-top: the underlying's quote (change in hundredths of a percent from the previous close) and
 * its derivatives of the type counted and summed by side. asset-list: the underlyings that have
 * derivatives of the type, sorted by price (filterType 0) or change (1), ascending when sort is 1.
 * cbbc-top: the CBBCs' outstanding units by call-level band (5 bands over the call levels).
 * finance-top: the coming results of underlyings with derivatives of the type, by date, paged from
 * pageRef. capflow-in/out-top: the 5 underlyings whose derivatives of the type took in (gave out)
 * the most today. pb-signal: per underlying, bull when the call/bull side took in more than the
 * put/bear side, else bear, strongest first.
 */
class DerivativeApi {

    private final StandInServer server;

    DerivativeApi(StandInServer server) {
        this.server = server;
        server.route("quote/api/derivative/asset-top/v1", request -> {
            String type = type(request);
            JsonObject underlying = underlying(request.param("market"), request.param("symbol"));
            JsonObject data = new JsonObject();
            data.add("asset", quote(underlying));
            long[] counts = new long[2];
            long[] outstanding = new long[2];
            for (JsonObject d : derivatives(type)) {
                if (key(underlying).equals(str(d, "underlying"))) {
                    int i = rising(d) ? 0 : 1;
                    counts[i]++;
                    outstanding[i] += d.get("outstanding").getAsLong();
                }
            }
            data.addProperty("riseCount", counts[0]);
            data.addProperty("fallCount", counts[1]);
            data.addProperty("riseOutstanding", outstanding[0]);
            data.addProperty("fallOutstanding", outstanding[1]);
            return data;
        });
        server.route("quote/api/derivative/asset-list/v1", request -> {
            String type = type(request);
            int filterType = Integer.parseInt(request.param("filterType"));
            boolean ascending = "1".equals(request.param("sort"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : underlyings()) {
                if (hasDerivatives(u, type)) {
                    list.add(quote(u));
                }
            }
            Comparator<JsonObject> order = Comparator.comparingDouble(q -> filterType == 0
                    ? q.get("latestPrice").getAsDouble() / Math.pow(10, q.get("priceBase").getAsInt())
                    : q.get("pctchng").getAsDouble());
            list.sort(ascending ? order : order.reversed());
            JsonObject data = new JsonObject();
            data.add("list", toArray(list));
            return data;
        });
        server.route("quote/api/derivative/cbbc-top/v1", request -> {
            JsonObject underlying = underlying(request.param("market"), request.param("symbol"));
            List<JsonObject> cbbcs = new ArrayList<>();
            double low = Double.MAX_VALUE;
            double high = -Double.MAX_VALUE;
            for (JsonObject d : derivatives("cbbc")) {
                if (key(underlying).equals(str(d, "underlying"))) {
                    cbbcs.add(d);
                    low = Math.min(low, d.get("callLevel").getAsDouble());
                    high = Math.max(high, d.get("callLevel").getAsDouble());
                }
            }
            JsonArray bands = new JsonArray();
            if (!cbbcs.isEmpty()) {
                int count = 5;
                double width = Math.max(1, Math.ceil((high - low + 1) / count));
                for (int i = 0; i < count; i++) {
                    double from = low + i * width;
                    long bull = 0;
                    long bear = 0;
                    for (JsonObject d : cbbcs) {
                        double level = d.get("callLevel").getAsDouble();
                        if (level >= from && level < from + width) {
                            if (rising(d)) {
                                bull += d.get("outstanding").getAsLong();
                            } else {
                                bear += d.get("outstanding").getAsLong();
                            }
                        }
                    }
                    JsonObject band = new JsonObject();
                    band.addProperty("lowerLevel", from);
                    band.addProperty("upperLevel", from + width);
                    band.addProperty("bullOutstanding", bull);
                    band.addProperty("bearOutstanding", bear);
                    bands.add(band);
                }
            }
            JsonObject data = new JsonObject();
            data.add("asset", quote(underlying));
            data.add("list", bands);
            return data;
        });
        server.route("quote/api/derivative/finance-top/v1", request -> {
            String type = type(request);
            int from = Math.max(0, Integer.parseInt(request.param("pageRef")));
            int size = Math.max(1, Integer.parseInt(request.param("pageSize")));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : data().getAsJsonArray("reports")) {
                JsonObject report = e.getAsJsonObject();
                JsonObject u = underlyingByKey(str(report, "underlying"));
                if (u != null && hasDerivatives(u, type)) {
                    JsonObject item = quote(u);
                    int days = report.get("daysAhead").getAsInt();
                    item.addProperty("reportDate", day(days));
                    item.addProperty("period", str(report, "period"));
                    item.addProperty("daysAhead", days);
                    list.add(item);
                }
            }
            list.sort(Comparator.comparingInt(o -> o.get("daysAhead").getAsInt()));
            int to = Math.min(list.size(), from + size);
            JsonObject data = new JsonObject();
            data.add("list", toArray(list.subList(Math.min(from, list.size()), to)));
            data.addProperty("nextPageRef", to);
            data.addProperty("hasMore", to < list.size());
            return data;
        });
        server.route("quote/api/derivative/capflow-in-top/v1", request -> flowTop(type(request), true));
        server.route("quote/api/derivative/capflow-out-top/v1", request -> flowTop(type(request), false));
        server.route("quote/api/derivative/pb-signal/v1", request -> {
            String type = type(request);
            int count = Math.max(1, Integer.parseInt(request.param("count")));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : underlyings()) {
                double rise = 0;
                double fall = 0;
                boolean any = false;
                for (JsonObject d : derivatives(type)) {
                    if (key(u).equals(str(d, "underlying"))) {
                        any = true;
                        if (rising(d)) {
                            rise += d.get("netInflow").getAsDouble();
                        } else {
                            fall += d.get("netInflow").getAsDouble();
                        }
                    }
                }
                if (any) {
                    JsonObject item = quote(u);
                    item.addProperty("signal", rise > fall ? "bull" : "bear");
                    item.addProperty("strength", Math.abs(rise - fall));
                    list.add(item);
                }
            }
            list.sort(Comparator.comparingDouble((JsonObject o) -> o.get("strength").getAsDouble()).reversed());
            JsonObject data = new JsonObject();
            data.add("list", toArray(list.subList(0, Math.min(count, list.size()))));
            return data;
        });
    }

    private JsonObject flowTop(String type, boolean in) {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JsonObject d : derivatives(type)) {
            sums.merge(str(d, "underlying"), d.get("netInflow").getAsDouble(), Double::sum);
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Double> e : sums.entrySet()) {
            if (in ? e.getValue() > 0 : e.getValue() < 0) {
                JsonObject asset = quote(underlyingByKey(e.getKey()));
                asset.addProperty("netInflow", e.getValue());
                JsonObject item = new JsonObject();
                item.add("asset", asset);
                list.add(item);
            }
        }
        Comparator<JsonObject> byFlow = Comparator.comparingDouble(o -> o.getAsJsonObject("asset").get("netInflow").getAsDouble());
        list.sort(in ? byFlow.reversed() : byFlow);
        JsonObject data = new JsonObject();
        data.add("list", toArray(list.subList(0, Math.min(5, list.size()))));
        return data;
    }

    private static String type(StandInServer.Request request) throws StandInServer.ApiException {
        String type = request.param("type");
        if (!"warrant".equals(type) && !"cbbc".equals(type)) {
            throw new StandInServer.ApiException(400, "unknown derivative type " + type);
        }
        return type;
    }

    /** The quote of an underlying as the app reads it (AssetQuote). */
    private static JsonObject quote(JsonObject u) {
        JsonObject q = new JsonObject();
        q.addProperty("market", str(u, "market"));
        q.addProperty("symbol", str(u, "symbol"));
        q.addProperty("name", str(u, "name"));
        q.addProperty("priceBase", u.get("priceBase").getAsInt());
        double price = u.get("price").getAsDouble();
        double prev = u.get("prevClose").getAsDouble();
        q.addProperty("latestPrice", price);
        q.addProperty("pctchng", Math.round((price - prev) * 10000 / prev));
        return q;
    }

    private JsonObject underlying(String market, String symbol) throws StandInServer.ApiException {
        JsonObject u = underlyingByKey(market.toLowerCase(Locale.ROOT) + symbol);
        if (u == null) {
            throw new StandInServer.ApiException(404, "no underlying " + market + " " + symbol);
        }
        return u;
    }

    private JsonObject underlyingByKey(String key) {
        for (JsonObject u : underlyings()) {
            if (key(u).equalsIgnoreCase(key)) {
                return u;
            }
        }
        return null;
    }

    private boolean hasDerivatives(JsonObject u, String type) {
        for (JsonObject d : derivatives(type)) {
            if (key(u).equals(str(d, "underlying"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean rising(JsonObject d) {
        return "call".equals(str(d, "side")) || "bull".equals(str(d, "side"));
    }

    private static String key(JsonObject u) {
        return str(u, "market") + str(u, "symbol");
    }

    private List<JsonObject> underlyings() {
        return list(data().getAsJsonArray("underlyings"));
    }

    private List<JsonObject> derivatives(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : list(data().getAsJsonArray("derivatives"))) {
            if (type.equals(str(d, "type"))) {
                list.add(d);
            }
        }
        return list;
    }

    private JsonObject data() {
        return server.data("derivative");
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String day(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
