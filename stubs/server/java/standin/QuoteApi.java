/*
 * Registers the quote routes on the server and answers them from the quotes data, rebuilding each
 * quote from the raw points on every request. The only state kept is the watch lists: a seeded
 * list is copied on its first read, a save replaces the list whole, and both need a signed-in
 * user. Most answers go through level(), which at level 0 drops the last delayMinutes of points.
 * As a result, the same security can give different now, volume, K-line and capital-flow values to
 * different callers.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The quote service of the stand-in, computed from data/quotes.json: for each security its
 * previous close, the day's intraday points [time, price, volume] and a few past daily bars;
 * plates list their members, warrants and options their underlying and terms. A quote is the
 * day so far: now = the last point, change = now - previous close, change rate in percent.
 * At the free level (0) a user sees the points at least delayMinutes older than the last one.
 * The level served is the lower of the one asked and the caller's own (free for guests).
 * Each signed-in user's watch-list groups are kept in memory.
 */
class QuoteApi {

    static final int CODE_EMPTY_KEYWORD = 806000;
    static final int CODE_NO_SECURITY = 806001;

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final StandInServer server;
    private final Map<String, JsonObject> watchLists = new ConcurrentHashMap<>();

    QuoteApi(StandInServer server) {
        this.server = server;
        server.route("quote/api/realtime/v1", this::realtime);
        server.route("quote/api/search/v1", this::search);
        server.route("quote/api/timesharing/v1", this::timeSharing);
        server.route("quote/api/kline/v1", this::kline);
        server.route("quote/api/rank/v1", this::rank);
        server.route("quote/api/option-chain/v1", this::optionChain);
        server.route("quote/api/capflow/v1", request -> capFlow(find(request.param("id")), level(request, find(request.param("id")))));
        server.route("quote/api/capnet/v1", this::capNet);
        server.route("quote/api/auth/reset/v1", request -> {
            JsonObject levels = new JsonObject();
            for (String market : new String[]{"hk", "us", "hs", "uso"}) {
                levels.addProperty(market, userLevel(request, market));
            }
            return levels;
        });
        server.route("quote/api/optstock/groups/v1", request -> {
            JsonObject list = watchLists.computeIfAbsent(signedIn(request), this::seededWatchList);
            return list == null ? new JsonObject() : list;
        });
        server.route("quote/api/optstock/groups/save/v1", request -> {
            JsonObject list = new JsonObject();
            list.add("stocks", request.body != null && request.body.has("stocks") ? request.body.get("stocks") : new JsonArray());
            list.add("groups", request.body != null && request.body.has("groups") ? request.body.get("groups") : new JsonArray());
            watchLists.put(signedIn(request), list);
            return list;
        });
    }

    // ---- data ----

    private JsonObject data() {
        return server.data("quotes");
    }

    /** A user's watch list as seeded (data "watchLists" by uuid), or null. */
    private JsonObject seededWatchList(String uuid) {
        JsonObject seeds = data().getAsJsonObject("watchLists");
        return seeds != null && seeds.has(uuid) ? seeds.getAsJsonObject(uuid).deepCopy() : null;
    }

    private List<JsonObject> securities() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : data().getAsJsonArray("securities")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static String id(JsonObject sec) {
        return sec.get("market").getAsString() + sec.get("code").getAsString();
    }

    private JsonObject findOrNull(String id) {
        for (JsonObject sec : securities()) {
            if (id(sec).equalsIgnoreCase(id)) {
                return sec;
            }
        }
        return null;
    }

    private JsonObject find(String id) throws StandInServer.ApiException {
        JsonObject sec = findOrNull(id);
        if (sec == null) {
            throw new StandInServer.ApiException(CODE_NO_SECURITY, "no such security: " + id);
        }
        return sec;
    }

    private static int integer(JsonObject o, String name, int def) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : def;
    }

    private static String string(JsonObject o, String name) {
        return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    // ---- permission ----

    /** The quote-permission market of a security's market. */
    private static String permissionMarket(String market) {
        switch (market) {
            case "sh":
            case "sz":
            case "hs":
                return "hs";
            case "usoption":
                return "uso";
            default:
                return market;
        }
    }

    /** The caller's own level in a permission market: the user's, 0 for guests. */
    private int userLevel(StandInServer.Request request, String permissionMarket) throws StandInServer.ApiException {
        JsonObject user = server.users.optionalUser(request);
        JsonObject levels = user == null ? null : user.getAsJsonObject("quotePermissions");
        return integer(levels, permissionMarket, 0);
    }

    /** The level served for a security: the lower of the asked one and the caller's own. */
    private int level(StandInServer.Request request, JsonObject sec) throws StandInServer.ApiException {
        int asked = request.body != null ? integer(request.body, "permission", Integer.MAX_VALUE) : Integer.MAX_VALUE;
        return Math.min(asked, userLevel(request, permissionMarket(sec.get("market").getAsString())));
    }

    private String signedIn(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject user = server.users.optionalUser(request);
        if (user == null) {
            throw new StandInServer.ApiException(UserApi.CODE_UNAUTHORIZED, "not logged in");
        }
        return user.get("uuid").getAsString();
    }

    // ---- the day's points ----

    private static ZoneId zone(String market) {
        return market.startsWith("us") ? ZoneId.of("America/New_York") : ZoneId.of("Asia/Hong_Kong");
    }

    private long epoch(JsonObject sec, String time) {
        LocalDate day = LocalDate.parse(data().get("tradeDate").getAsString());
        return day.atTime(LocalTime.parse(time)).atZone(zone(sec.get("market").getAsString())).toInstant().toEpochMilli();
    }

    /** The points a level sees: all of them, or at level 0 those delayMinutes before the last. */
    private List<JsonArray> points(JsonObject sec, int level) {
        List<JsonArray> all = new ArrayList<>();
        if (sec.has("points")) {
            for (JsonElement point : sec.getAsJsonArray("points")) {
                all.add(point.getAsJsonArray());
            }
        }
        if (level > 0 || all.isEmpty()) {
            return all;
        }
        LocalTime cut = LocalTime.parse(all.get(all.size() - 1).get(0).getAsString())
                .minusMinutes(data().get("delayMinutes").getAsInt());
        List<JsonArray> seen = new ArrayList<>();
        for (JsonArray point : all) {
            if (!LocalTime.parse(point.get(0).getAsString()).isAfter(cut)) {
                seen.add(point);
            }
        }
        return seen;
    }

    // ---- quotes ----

    /** A QuoteInfo of a security at a level. */
    JsonObject quote(JsonObject sec, int level) {
        JsonObject info = new JsonObject();
        info.add("stock", stock(sec));
        info.addProperty("price_base", integer(sec, "priceBase", 2));
        info.addProperty("level", level);
        JsonObject q = "PLATE".equals(kind(sec)) ? plateData(sec, level) : quoteData(sec, level);
        if (sec.has("underlying")) {
            JsonObject terms = new JsonObject();
            JsonObject underlying = findOrNull(sec.get("underlying").getAsString());
            if (underlying != null) {
                terms.add("relative_stock_data", quote(underlying, level));
            }
            terms.addProperty("strike_price", sec.get("strike").getAsDouble());
            terms.addProperty("conversion_ratio", sec.has("ratio") ? sec.get("ratio").getAsDouble() : 1);
            terms.addProperty("maturity_date", sec.get("maturity").getAsString());
            q.add("warrantData", terms);
        }
        if (sec.has("lotSize")) {
            q.addProperty("lot_size", sec.get("lotSize").getAsInt());
        }
        JsonObject listing = sec.getAsJsonObject("listing");
        if (listing != null) {
            double issue = listing.get("issuePrice").getAsDouble();
            double firstClose = listing.get("firstClose").getAsDouble();
            q.addProperty("issue_price", issue);
            q.addProperty("first_close", firstClose);
            q.addProperty("first_roc", round((firstClose - issue) / issue * 100));
            q.addProperty("total_roc", round((q.get("now").getAsDouble() - issue) / issue * 100));
            q.addProperty("grey_roc", round((listing.get("greyClose").getAsDouble() - issue) / issue * 100));
            q.addProperty("winning_rate", listing.get("winningRate").getAsDouble());
        }
        info.add("quote_data", q);
        return info;
    }

    private static String kind(JsonObject sec) {
        return integer(sec, "type1", 0) == 7 ? "PLATE" : "SECURITY";
    }

    private static JsonObject stock(JsonObject sec) {
        JsonObject stock = new JsonObject();
        stock.add("market", sec.get("market"));
        stock.add("code", sec.get("code"));
        stock.add("name", sec.get("name"));
        stock.addProperty("type1", integer(sec, "type1", 0));
        stock.addProperty("type2", integer(sec, "type2", 0));
        stock.addProperty("type3", integer(sec, "type3", 0));
        return stock;
    }

    private JsonObject quoteData(JsonObject sec, int level) {
        double pclose = sec.get("pclose").getAsDouble();
        List<JsonArray> points = points(sec, level);
        double now = pclose;
        double open = 0;
        double high = pclose;
        double low = pclose;
        long volume = 0;
        double amount = 0;
        long time = 0;
        for (int i = 0; i < points.size(); i++) {
            JsonArray p = points.get(i);
            double price = p.get(1).getAsDouble();
            long vol = p.get(2).getAsLong();
            if (i == 0) {
                open = price;
                high = price;
                low = price;
            }
            high = Math.max(high, price);
            low = Math.min(low, price);
            now = price;
            volume += vol;
            amount += price * vol;
            time = epoch(sec, p.get(0).getAsString());
        }
        JsonObject q = new JsonObject();
        q.addProperty("now", now);
        q.addProperty("pclose", pclose);
        q.addProperty("change", round(now - pclose));
        q.addProperty("roc", pclose == 0 ? 0 : round((now - pclose) / pclose * 100));
        q.addProperty("open", open);
        q.addProperty("high", high);
        q.addProperty("low", low);
        q.addProperty("volume", volume);
        q.addProperty("amount", round(amount));
        q.addProperty("amplitude", pclose == 0 || points.isEmpty() ? 0 : round((high - low) / pclose * 100));
        q.addProperty("time", time);
        q.addProperty("delay", level == 0);
        return q;
    }

    /**
     * A plate moves by its members' average change rate from its previous close; its sector data
     * names the member with the highest change rate and counts risers, fallers and flat ones.
     */
    private JsonObject plateData(JsonObject sec, int level) {
        double pclose = sec.get("pclose").getAsDouble();
        JsonObject lead = null;
        double leadRoc = -Double.MAX_VALUE;
        double rocSum = 0;
        int rise = 0;
        int fall = 0;
        int flat = 0;
        long volume = 0;
        double amount = 0;
        List<JsonObject> members = members(sec);
        for (JsonObject member : members) {
            JsonObject q = quoteData(member, level);
            double roc = q.get("roc").getAsDouble();
            rocSum += roc;
            volume += q.get("volume").getAsLong();
            amount += q.get("amount").getAsDouble();
            if (roc > 0) {
                rise++;
            } else if (roc < 0) {
                fall++;
            } else {
                flat++;
            }
            if (roc > leadRoc) {
                leadRoc = roc;
                lead = member;
            }
        }
        double roc = members.isEmpty() ? 0 : rocSum / members.size();
        double now = round(pclose * (1 + roc / 100));
        JsonObject q = new JsonObject();
        q.addProperty("now", now);
        q.addProperty("pclose", pclose);
        q.addProperty("change", round(now - pclose));
        q.addProperty("roc", round(roc));
        q.addProperty("volume", volume);
        q.addProperty("amount", round(amount));
        q.addProperty("delay", level == 0);
        JsonObject sector = new JsonObject();
        if (lead != null) {
            sector.add("leadStock", quote(lead, level));
        }
        sector.addProperty("riseCount", rise);
        sector.addProperty("fallCount", fall);
        sector.addProperty("flatCount", flat);
        q.add("sectorData", sector);
        return q;
    }

    private List<JsonObject> members(JsonObject plate) {
        List<JsonObject> list = new ArrayList<>();
        if (plate.has("members")) {
            for (JsonElement id : plate.getAsJsonArray("members")) {
                JsonObject member = findOrNull(id.getAsString());
                if (member != null) {
                    list.add(member);
                }
            }
        }
        return list;
    }

    private static double round(double value) {
        return Math.round(value * 10000) / 10000.0;
    }

    private Object realtime(StandInServer.Request request) throws StandInServer.ApiException {
        JsonArray list = new JsonArray();
        for (JsonElement id : request.body.getAsJsonArray("ids")) {
            JsonObject sec = findOrNull(id.getAsString());
            if (sec != null) {
                list.add(quote(sec, level(request, sec)));
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    // ---- search ----

    private Object search(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject body = request.body;
        String keyword = string(body, "keyword");
        if (keyword == null || keyword.trim().isEmpty()) {
            throw new StandInServer.ApiException(CODE_EMPTY_KEYWORD, "empty keyword");
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject sec : securities()) {
            String code = sec.get("code").getAsString().toLowerCase(Locale.ROOT);
            String name = sec.get("name").getAsString().toLowerCase(Locale.ROOT);
            String market = sec.get("market").getAsString();
            boolean matches = code.startsWith(key) || name.contains(key);
            boolean plate = integer(sec, "type1", 0) == 7;
            if (!matches || plate && !contains(body, "type1s", 7)
                    || !marketIn(body, "markets", market, true) || marketIn(body, "excludeMarkets", market, false)
                    || !typeIn(body, "type1s", sec, "type1") || !typeIn(body, "type2s", sec, "type2")
                    || !typeIn(body, "type3s", sec, "type3")
                    || contains(body, "excludeType1s", integer(sec, "type1", 0))
                    || contains(body, "excludeType2s", integer(sec, "type2", 0))
                    || contains(body, "excludeType3s", integer(sec, "type3", 0))
                    || integer(body, "excludeNotSHSC", 0) == 1 && ("sh".equals(market) || "sz".equals(market))
                    && !(sec.has("connect") && sec.get("connect").getAsBoolean())) {
                continue;
            }
            found.add(sec);
        }
        // Codes that start with the keyword come first, then by code.
        found.sort(Comparator.comparing((JsonObject sec) -> !sec.get("code").getAsString().toLowerCase(Locale.ROOT).startsWith(key))
                .thenComparing(sec -> sec.get("code").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject sec : page(found, integer(body, "from", 0), integer(body, "count", 20))) {
            list.add(stock(sec));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", found.size());
        data.add("list", list);
        return data;
    }

    private static boolean hasList(JsonObject body, String name) {
        return body.has(name) && body.get(name).isJsonArray();
    }

    private static boolean contains(JsonObject body, String name, int value) {
        if (!hasList(body, name)) {
            return false;
        }
        for (JsonElement element : body.getAsJsonArray(name)) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean typeIn(JsonObject body, String name, JsonObject sec, String field) {
        return !hasList(body, name) || contains(body, name, integer(sec, field, 0));
    }

    /** Whether market is in the list ("hs" stands for "sh" and "sz"); an absent list answers whenAbsent. */
    private static boolean marketIn(JsonObject body, String name, String market, boolean whenAbsent) {
        if (!hasList(body, name)) {
            return whenAbsent;
        }
        for (JsonElement element : body.getAsJsonArray(name)) {
            String m = element.getAsString().toLowerCase(Locale.ROOT);
            if (m.equals(market) || m.equals("hs") && ("sh".equals(market) || "sz".equals(market))) {
                return true;
            }
        }
        return false;
    }

    private static <T> List<T> page(List<T> list, int from, int count) {
        int start = Math.max(0, Math.min(from, list.size()));
        int end = Math.max(start, Math.min(list.size(), start + Math.max(count, 0)));
        return list.subList(start, end);
    }

    // ---- time-sharing and K-lines ----

    private JsonArray timeSharingPoints(JsonObject sec, int level) {
        double pclose = sec.get("pclose").getAsDouble();
        JsonArray list = new JsonArray();
        long volume = 0;
        double amount = 0;
        for (JsonArray p : points(sec, level)) {
            double price = p.get(1).getAsDouble();
            long vol = p.get(2).getAsLong();
            volume += vol;
            amount += price * vol;
            JsonObject point = new JsonObject();
            point.addProperty("time", epoch(sec, p.get(0).getAsString()));
            point.addProperty("price", price);
            point.addProperty("avg", volume == 0 ? price : round(amount / volume));
            point.addProperty("volume", vol);
            point.addProperty("amount", round(price * vol));
            point.addProperty("pclose", pclose);
            list.add(point);
        }
        return list;
    }

    private Object timeSharing(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject map = new JsonObject();
        for (JsonElement id : request.body.getAsJsonArray("ids")) {
            JsonObject sec = findOrNull(id.getAsString());
            if (sec != null) {
                map.add(id(sec), timeSharingPoints(sec, level(request, sec)));
            }
        }
        JsonObject data = new JsonObject();
        data.add("map", map);
        return data;
    }

    /**
     * Daily bars (the past ones of the data file and today's from the points seen), or weekly
     * (type 8) or monthly (type 9) bars made of them; bars after start (yyyyMMdd, 0 none) are
     * dropped, the last count are answered, each with the close before it.
     */
    private Object kline(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = find(request.param("id"));
        int type = integer(request.body, "type", 7);
        long start = request.body.has("start") ? request.body.get("start").getAsLong() : 0;
        List<double[]> days = new ArrayList<>();
        if (sec.has("days")) {
            for (JsonElement element : sec.getAsJsonArray("days")) {
                JsonArray d = element.getAsJsonArray();
                days.add(new double[]{d.get(0).getAsDouble(), d.get(1).getAsDouble(), d.get(2).getAsDouble(),
                        d.get(3).getAsDouble(), d.get(4).getAsDouble(), d.get(5).getAsDouble()});
            }
        }
        JsonObject today = quoteData(sec, level(request, sec));
        if (today.get("volume").getAsLong() > 0) {
            String tradeDate = data().get("tradeDate").getAsString().replace("-", "");
            days.add(new double[]{Double.parseDouble(tradeDate), today.get("open").getAsDouble(), today.get("high").getAsDouble(),
                    today.get("low").getAsDouble(), today.get("now").getAsDouble(), today.get("volume").getAsDouble()});
        }
        Map<String, double[]> bars = new LinkedHashMap<>();
        for (double[] d : days) {
            if (start > 0 && d[0] > start) {
                continue;
            }
            LocalDate date = LocalDate.parse(String.valueOf((long) d[0]), DAY);
            String key = type == 8 ? date.get(IsoFields.WEEK_BASED_YEAR) + "-" + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : type == 9 ? date.getYear() + "-" + date.getMonthValue() : String.valueOf((long) d[0]);
            double[] bar = bars.get(key);
            if (bar == null) {
                bars.put(key, new double[]{d[0], d[1], d[2], d[3], d[4], d[5], d[4] * d[5]});
            } else {
                bar[0] = d[0];
                bar[2] = Math.max(bar[2], d[2]);
                bar[3] = Math.min(bar[3], d[3]);
                bar[4] = d[4];
                bar[5] += d[5];
                bar[6] += d[4] * d[5];
            }
        }
        List<double[]> list = new ArrayList<>(bars.values());
        JsonArray out = new JsonArray();
        int count = integer(request.body, "count", list.size());
        for (int i = Math.max(0, list.size() - count); i < list.size(); i++) {
            double[] bar = list.get(i);
            JsonObject k = new JsonObject();
            k.addProperty("date", (long) bar[0]);
            k.addProperty("open", bar[1]);
            k.addProperty("high", bar[2]);
            k.addProperty("low", bar[3]);
            k.addProperty("close", bar[4]);
            k.addProperty("volume", (long) bar[5]);
            k.addProperty("amount", round(bar[6]));
            k.addProperty("pclose", i > 0 ? list.get(i - 1)[4] : bar[1]);
            out.add(k);
        }
        JsonObject data = new JsonObject();
        data.add("market", sec.get("market"));
        data.add("code", sec.get("code"));
        data.addProperty("type", type);
        data.add("list", out);
        return data;
    }

    // ---- ranks ----

    /**
     * The securities of a rank list: "INDUSTRY_ALL"/"CONCEPT_ALL" the market's plates of that
     * kind, "HOTETFFIRST_ALL" its ETFs, "CONNECT_ALL" its Stock Connect shares, "MAIN_ALL" its
     * main-board shares, "GEM_ALL" its GEM shares, "NEW_ALL" its new listings, "MKTETF_ALL" its
     * ETFs, "DAILYFUNDING_ALL" its shares open to day margin, "ADR_ALL" the ADRs of its shares,
     * another "X_ALL" all its shares, "INDUSTRY_x"/"CONCEPT_x" or a plate code that plate's members.
     */
    private List<JsonObject> rankSet(String market, String code) {
        List<JsonObject> list = new ArrayList<>();
        String plateCode = code.startsWith("INDUSTRY_") || code.startsWith("CONCEPT_")
                ? code.substring(code.indexOf('_') + 1) : code;
        if (!plateCode.equals("ALL") && !code.endsWith("_ALL")) {
            for (JsonObject sec : securities()) {
                if (integer(sec, "type1", 0) == 7 && sec.get("code").getAsString().equals(plateCode)) {
                    return members(sec);
                }
            }
            return list;
        }
        for (JsonObject sec : securities()) {
            String m = sec.get("market").getAsString();
            boolean inMarket = m.equals(market) || "hs".equals(market) && ("sh".equals(m) || "sz".equals(m))
                    || "ADR_ALL".equals(code) && sec.has("adrOf") && string(sec, "adrOf").startsWith(market);
            if (!inMarket) {
                continue;
            }
            int type1 = integer(sec, "type1", 0);
            boolean take;
            switch (code) {
                case "INDUSTRY_ALL":
                case "CONCEPT_ALL":
                    take = type1 == 7 && code.startsWith(string(sec, "plate"));
                    break;
                case "HOTETFFIRST_ALL":
                case "MKTETF_ALL":
                    take = type1 == 2;
                    break;
                case "CONNECT_ALL":
                    take = type1 == 1 && sec.has("connect") && sec.get("connect").getAsBoolean();
                    break;
                case "MAIN_ALL":
                    take = type1 == 1 && "MAIN".equals(string(sec, "board"));
                    break;
                case "GEM_ALL":
                    take = type1 == 1 && "GEM".equals(string(sec, "board"));
                    break;
                case "NEW_ALL":
                    take = sec.has("listing");
                    break;
                case "DAILYFUNDING_ALL":
                    take = data().getAsJsonArray("dayMargin").contains(new JsonPrimitive(id(sec)));
                    break;
                case "ADR_ALL":
                    take = sec.has("adrOf");
                    break;
                default:
                    take = type1 == 1;
            }
            if (take) {
                list.add(sec);
            }
        }
        return list;
    }

    private static final String[] SORT_FIELDS = {null, "roc", "change", "now", "volume", "amount", "amplitude", "open", "high", "low"};
    /** The new listings' sort types 22 to 29. */
    private static final String[] LISTING_SORT_FIELDS = {"now", "roc", "first_roc", "first_close", "issue_price", "total_roc", "grey_roc", "winning_rate"};

    private Object rank(StandInServer.Request request) throws StandInServer.ApiException {
        JsonArray out = new JsonArray();
        for (JsonElement element : request.body.getAsJsonArray("ranks")) {
            JsonObject asked = element.getAsJsonObject();
            String market = asked.get("market").getAsString();
            int sortType = integer(asked, "sortType", 1);
            // Amplitude is 6 in the market grids and 14 in the Connect rank's header.
            String field = sortType == 14 ? "amplitude" : sortType > 0 && sortType < SORT_FIELDS.length ? SORT_FIELDS[sortType]
                    : sortType >= 22 && sortType < 22 + LISTING_SORT_FIELDS.length ? LISTING_SORT_FIELDS[sortType - 22] : "roc";
            boolean desc = integer(asked, "direction", 1) == 1;
            int level = Math.min(integer(asked, "level", 0), userLevel(request, permissionMarket(market)));
            List<JsonObject> quotes = new ArrayList<>();
            for (JsonObject sec : rankSet(market, asked.get("code").getAsString())) {
                quotes.add(quote(sec, level));
            }
            Comparator<JsonObject> byField = Comparator.comparingDouble(q -> {
                JsonObject data = q.getAsJsonObject("quote_data");
                return data.has(field) ? data.get(field).getAsDouble() : 0;
            });
            quotes.sort(desc ? byField.reversed() : byField);
            JsonObject rank = asked.deepCopy();
            rank.addProperty("total", quotes.size());
            int[] bands = new int[7];
            for (JsonObject q : quotes) {
                double roc = q.getAsJsonObject("quote_data").get("roc").getAsDouble();
                bands[roc < -5 ? 0 : roc < -2 ? 1 : roc < 0 ? 2 : roc == 0 ? 3 : roc <= 2 ? 4 : roc <= 5 ? 5 : 6]++;
            }
            rank.add("overview", StandInServer.GSON.toJsonTree(bands));
            JsonArray datas = new JsonArray();
            for (JsonObject q : page(quotes, integer(asked, "from", 0), integer(asked, "count", 20))) {
                datas.add(q);
            }
            rank.add("datas", datas);
            out.add(rank);
        }
        JsonObject data = new JsonObject();
        data.add("list", out);
        return data;
    }

    // ---- option chain ----

    /**
     * The options on an underlying at a maturity, as calls and puts by ascending strike:
     * optionType 2 gives the count strikes nearest the price, any other the count strikes from
     * the price up (a count of 0 or less: all).
     */
    private Object optionChain(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject underlying = find(request.param("id"));
        long maturity = request.body.get("maturityDate").getAsLong();
        double price = request.body.get("price").getAsDouble();
        int optionType = integer(request.body, "optionType", 0);
        Map<Double, JsonObject[]> strikes = new HashMap<>();
        for (JsonObject sec : securities()) {
            if (integer(sec, "type1", 0) == 6 && id(underlying).equals(string(sec, "underlying"))
                    && (maturity == 0 || sec.get("maturity").getAsLong() == maturity)) {
                JsonObject[] pair = strikes.computeIfAbsent(sec.get("strike").getAsDouble(), s -> new JsonObject[2]);
                pair[sec.get("call").getAsBoolean() ? 0 : 1] = sec;
            }
        }
        List<Double> nearest = new ArrayList<>(strikes.keySet());
        if (optionType != 2) {
            nearest.removeIf(s -> s < price);
        }
        nearest.sort(Comparator.comparingDouble(s -> Math.abs(s - price)));
        int count = integer(request.body, "count", 0);
        nearest = new ArrayList<>(page(nearest, 0, count > 0 ? count : nearest.size()));
        Collections.sort(nearest);
        JsonArray calls = new JsonArray();
        JsonArray puts = new JsonArray();
        for (double strike : nearest) {
            JsonObject[] pair = strikes.get(strike);
            if (pair[0] != null) {
                calls.add(option(pair[0], level(request, pair[0])));
            }
            if (pair[1] != null) {
                puts.add(option(pair[1], level(request, pair[1])));
            }
        }
        JsonObject data = new JsonObject();
        data.add("call", calls);
        data.add("put", puts);
        return data;
    }

    private JsonObject option(JsonObject sec, int level) {
        JsonObject q = quoteData(sec, level);
        JsonObject o = new JsonObject();
        o.add("market", sec.get("market"));
        o.add("code", sec.get("code"));
        o.add("name", sec.get("name"));
        o.add("strikePrice", sec.get("strike"));
        o.add("maturityDate", sec.get("maturity"));
        o.add("call", sec.get("call"));
        o.add("now", q.get("now"));
        o.add("change", q.get("change"));
        o.add("roc", q.get("roc"));
        o.add("volume", q.get("volume"));
        o.addProperty("openInterest", integer(sec, "openInterest", 0));
        return o;
    }

    // ---- capital flow ----

    /**
     * Each point's amount is inflow when its price is above the point before, outflow when
     * below; by size big (>= bigAmount), middle (>= midAmount) or small.
     */
    private JsonObject capFlow(JsonObject sec, int level) {
        double big = data().get("bigAmount").getAsDouble();
        double mid = data().get("midAmount").getAsDouble();
        double[] in = new double[3];
        double[] out = new double[3];
        double last = sec.get("pclose").getAsDouble();
        for (JsonArray p : points(sec, level)) {
            double price = p.get(1).getAsDouble();
            double amount = price * p.get(2).getAsLong();
            int size = amount >= big ? 0 : amount >= mid ? 1 : 2;
            if (price > last) {
                in[size] += amount;
            } else if (price < last) {
                out[size] += amount;
            }
            last = price;
        }
        JsonObject data = new JsonObject();
        data.addProperty("bin", round(in[0]));
        data.addProperty("min", round(in[1]));
        data.addProperty("sin", round(in[2]));
        data.addProperty("bout", round(out[0]));
        data.addProperty("mout", round(out[1]));
        data.addProperty("sout", round(out[2]));
        data.addProperty("in", round(in[0] + in[1] + in[2]));
        data.addProperty("out", round(out[0] + out[1] + out[2]));
        data.addProperty("netin", round(in[0] + in[1] + in[2] - out[0] - out[1] - out[2]));
        return data;
    }

    private Object capNet(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = find(request.param("id"));
        JsonArray list = new JsonArray();
        double last = sec.get("pclose").getAsDouble();
        double net = 0;
        for (JsonArray p : points(sec, level(request, sec))) {
            double price = p.get(1).getAsDouble();
            double amount = price * p.get(2).getAsLong();
            net += price > last ? amount : price < last ? -amount : 0;
            last = price;
            JsonObject point = new JsonObject();
            point.addProperty("time", epoch(sec, p.get(0).getAsString()));
            point.addProperty("netin", round(net));
            list.add(point);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
