/*
 * Registers the stock page's routes on the server in its constructor and answers each one from the
 * "stock" and "quotes" data, recomputing the derived figures on every request. The user's price
 * and pattern alerts and their id counter are the only state the class changes. Those alerts are a
 * per-uuid deep copy of the seeded ones, made on the user's first request and changed only inside
 * synchronized methods. Statement, chart and profile answers compute margins, ratios, year-on-year
 * changes and proportions from each report's or profile's raw figures. Most quote-based answers
 * pass the caller's quote level to seen(), which at level 0 keeps only the intraday points at
 * least delayMinutes older than the last one. The analysis series and plate changes use level 1
 * instead, and the warrant counts use level 0.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stock page's services of the stand-in (data/stock.json, quotes from data/quotes.json):
 * each signed-in user's price and pattern alerts per stock (kept in memory, seeded per uuid),
 * the F10 statements computed from each report's figures (margins, ratios, returns and the
 * change on the same period a year before), the income chart, and warrants' terms.
 */
class StockApi {

    static final int CODE_NO_DATA = 807001;

    private final StandInServer server;
    /** uuid -> stock id -> {ntfs: [...], forms: [...]}. */
    private final Map<String, JsonObject> alerts = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(100);

    StockApi(StandInServer server) {
        this.server = server;
        server.route("news/api/stock-remind/list/v1", request -> alertsOf(request, stockId(request)));
        server.route("news/api/stock-remind/price/v1", request -> save(request, "ntfs", "conditionShowType"));
        server.route("news/api/stock-remind/form/v1", request -> save(request, "forms", "formShowType"));
        server.route("news/api/stock-remind/delete/v1", this::delete);
        server.route("news/api/f10/latest-quarter/v1", request -> {
            JsonObject latest = latest(reports(request.param("stockId")), null);
            JsonObject answer = new JsonObject();
            answer.add("fiscal_quarter", latest.get("period"));
            return answer;
        });
        server.route("news/api/f10/income/v1", request -> statement(request, "incomeBean"));
        server.route("news/api/f10/liability/v1", request -> statement(request, "liabilityBean"));
        server.route("news/api/f10/cash/v1", request -> statement(request, "cashBean"));
        server.route("news/api/f10/income-chart/v1", this::incomeChart);
        server.route("news/api/f10/warrant/v1", this::warrant);
        server.route("quote/api/warrant/list/v1", this::warrantList);
        server.route("quote/api/warrant/issuers/v1", request -> {
            JsonObject answer = new JsonObject();
            answer.add("list", data().get("issuers"));
            return answer;
        });
        server.route("quote/api/warrant/top/v1", this::warrantTop);
        server.route("quote/api/deal/trade-days/v1", this::tradeDays);
        server.route("news/api/ashare/profile/v1", this::ashareProfile);
        server.route("quote/api/chip/v1", this::chip);
        server.route("ai/api/stock-trading/v1", this::aiTrading);
        server.route("news/api/ashare/dividend/v1", this::ashareDividends);
        server.route("quote/api/deal/statistics/v1", this::dealStatistics);
        server.route("quote/api/pankou/v1", this::pankou);
        server.route("quote/api/broker-trade/v1", this::brokerTrade);
        server.route("news/api/analyze/selling-ratio/v1", request -> sellingRatio(request, "hk"));
        server.route("news/api/analyze/us-selling-ratio/v1", request -> sellingRatio(request, "us"));
        server.route("news/api/analyze/ggt-hold/v1", this::ggtHold);
        server.route("news/api/analyze/ggt-change/v1", this::ggtChange);
        server.route("news/api/analyze/valuation/v1", this::valuation);
    }

    private JsonObject data() {
        return server.data("stock");
    }

    // ---- alerts ----

    private static String stockId(StandInServer.Request request) throws StandInServer.ApiException {
        return request.param("stockMarket").toLowerCase() + request.param("stockCode");
    }

    private String uuid(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject user = server.users.optionalUser(request);
        if (user == null) {
            throw new StandInServer.ApiException(UserApi.CODE_UNAUTHORIZED, "not logged in");
        }
        return user.get("uuid").getAsString();
    }

    /** The user's alerts on a stock (a copy of the seed at first). */
    private synchronized JsonObject alertsOf(StandInServer.Request request, String stockId) throws StandInServer.ApiException {
        String uuid = uuid(request);
        JsonObject mine = alerts.computeIfAbsent(uuid, u -> {
            JsonObject seed = data().getAsJsonObject("alerts").getAsJsonObject(u);
            return seed == null ? new JsonObject() : seed.deepCopy();
        });
        if (!mine.has(stockId)) {
            JsonObject lists = new JsonObject();
            lists.add("ntfs", new JsonArray());
            lists.add("forms", new JsonArray());
            mine.add(stockId, lists);
        }
        JsonObject lists = mine.getAsJsonObject(stockId);
        JsonObject answer = new JsonObject();
        answer.add("stockNtfs", lists.get("ntfs"));
        answer.add("stockForms", lists.get("forms"));
        return answer;
    }

    /** Changes the alert of the id, or adds one (no id); a pattern type is set once per stock. */
    private synchronized Object save(StandInServer.Request request, String kind, String typeField) throws StandInServer.ApiException {
        JsonObject lists = alertsOf(request, stockId(request));
        JsonArray list = lists.getAsJsonArray("ntfs".equals(kind) ? "stockNtfs" : "stockForms");
        JsonObject body = request.body;
        int status = body.has("status") ? body.get("status").getAsInt() : 1;
        if (status != 1 && status != 2) {
            throw new StandInServer.ApiException(400, "bad status " + status);
        }
        if (!body.has(typeField)) {
            throw new StandInServer.ApiException(400, "missing " + typeField);
        }
        JsonObject alert = null;
        if (body.has("id") && !body.get("id").isJsonNull()) {
            for (JsonElement e : list) {
                if (e.getAsJsonObject().get("id").getAsString().equals(body.get("id").getAsString())) {
                    alert = e.getAsJsonObject();
                }
            }
            if (alert == null) {
                throw new StandInServer.ApiException(404, "no such alert");
            }
        } else {
            for (JsonElement e : list) {
                if ("forms".equals(kind) && e.getAsJsonObject().get(typeField).getAsInt() == body.get(typeField).getAsInt()) {
                    throw new StandInServer.ApiException(409, "pattern alert already set");
                }
            }
            alert = new JsonObject();
            alert.addProperty("id", kind.charAt(0) + String.valueOf(nextId.incrementAndGet()));
            list.add(alert);
        }
        alert.addProperty("status", status);
        alert.add(typeField, body.get(typeField));
        if (body.has("notifyType")) {
            alert.add("notifyType", body.get("notifyType"));
        }
        if (body.has("conditionValue")) {
            alert.add("conditionValue", body.get("conditionValue"));
        }
        return alert;
    }

    private synchronized Object delete(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject lists = alertsOf(request, stockId(request));
        int removed = remove(lists.getAsJsonArray("stockForms"), request.body.getAsJsonArray("delStockForms"))
                + remove(lists.getAsJsonArray("stockNtfs"), request.body.getAsJsonArray("delStockNtfs"));
        if (removed == 0) {
            throw new StandInServer.ApiException(404, "no such alert");
        }
        return null;
    }

    private static int remove(JsonArray list, JsonArray ids) {
        int removed = 0;
        if (ids == null) {
            return 0;
        }
        for (JsonElement id : ids) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
                    list.remove(i);
                    removed++;
                }
            }
        }
        return removed;
    }

    // ---- statements ----

    private JsonObject company(String stockId) throws StandInServer.ApiException {
        JsonObject company = data().getAsJsonObject("statements").getAsJsonObject(stockId);
        if (company == null) {
            throw new StandInServer.ApiException(CODE_NO_DATA, "no statements of " + stockId);
        }
        return company;
    }

    private List<JsonObject> reports(String stockId) throws StandInServer.ApiException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : company(stockId).getAsJsonArray("reports")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** The latest report (of a period, or of any when period is null). */
    private static JsonObject latest(List<JsonObject> reports, String period) throws StandInServer.ApiException {
        JsonObject best = null;
        for (JsonObject r : reports) {
            if ((period == null || period.equals(r.get("period").getAsString()))
                    && (best == null || r.get("endDate").getAsString().compareTo(best.get("endDate").getAsString()) > 0)) {
                best = r;
            }
        }
        if (best == null) {
            throw new StandInServer.ApiException(CODE_NO_DATA, "no report of period " + period);
        }
        return best;
    }

    private static JsonObject yearBefore(List<JsonObject> reports, JsonObject report) {
        for (JsonObject r : reports) {
            if (r.get("period").equals(report.get("period")) && r.get("year").getAsInt() == report.get("year").getAsInt() - 1) {
                return r;
            }
        }
        return null;
    }

    private static double v(JsonObject r, String name) {
        return r.get(name).getAsDouble();
    }

    private static Double ratio(double a, double b) {
        return b == 0 ? null : a / b * 100;
    }

    /** One statement's figures of a report. */
    private static JsonObject figures(JsonObject r, String kind) {
        JsonObject f = new JsonObject();
        switch (kind) {
            case "incomeBean":
                f.addProperty("totalRevenues", v(r, "revenue"));
                f.addProperty("grossProfit", v(r, "grossProfit"));
                f.addProperty("grossMargin", ratio(v(r, "grossProfit"), v(r, "revenue")));
                f.addProperty("ebitda", v(r, "ebitda"));
                f.addProperty("ebitdaMargin", ratio(v(r, "ebitda"), v(r, "revenue")));
                f.addProperty("netIncome", v(r, "netIncome"));
                f.addProperty("netIncomeMargin", ratio(v(r, "netIncome"), v(r, "revenue")));
                f.addProperty("roa", ratio(v(r, "netIncome"), v(r, "totalAssets")));
                f.addProperty("roe", ratio(v(r, "netIncome"), v(r, "totalAssets") - v(r, "totalLiabilities")));
                f.addProperty("eps", v(r, "netIncome") / v(r, "shares"));
                break;
            case "liabilityBean":
                f.addProperty("totalCurrentAssets", v(r, "currentAssets"));
                f.addProperty("totalCurrentLiabilities", v(r, "currentLiabilities"));
                f.addProperty("currentRatio", ratio(v(r, "currentAssets"), v(r, "currentLiabilities")));
                f.addProperty("totalAssets", v(r, "totalAssets"));
                f.addProperty("totalLiabilities", v(r, "totalLiabilities"));
                f.addProperty("totalLiabilitiesRatio", ratio(v(r, "totalLiabilities"), v(r, "totalAssets")));
                f.addProperty("totalEquity", v(r, "totalAssets") - v(r, "totalLiabilities"));
                break;
            default:
                f.addProperty("cashFromOperations", v(r, "cashOps"));
                f.addProperty("cashFromInvesting", v(r, "cashInv"));
                f.addProperty("cashFromFinancing", v(r, "cashFin"));
                f.addProperty("netChangeInCash", v(r, "cashOps") + v(r, "cashInv") + v(r, "cashFin"));
        }
        return f;
    }

    /**
     * The statement of the latest report of the period: its figures, and the change of each on
     * the same period a year before in percent (empty figures without that report).
     */
    private Object statement(StandInServer.Request request, String kind) throws StandInServer.ApiException {
        String stockId = request.param("stockId");
        List<JsonObject> reports = reports(stockId);
        JsonObject report = latest(reports, request.param("period"));
        JsonObject bean = figures(report, kind);
        JsonObject company = company(stockId);
        bean.add("currencyName", company.get("currencyName"));
        bean.add("currencyType", company.get("currencyType"));
        bean.add("endDate", report.get("endDate"));
        JsonObject answer = new JsonObject();
        answer.add(kind, bean);
        JsonObject before = yearBefore(reports, report);
        JsonObject yoy = new JsonObject();
        if (before != null) {
            JsonObject old = figures(before, kind);
            for (String name : old.keySet()) {
                if (!old.get(name).isJsonNull() && !bean.get(name).isJsonNull() && old.get(name).getAsDouble() != 0) {
                    double now = bean.get(name).getAsDouble();
                    double then = old.get(name).getAsDouble();
                    yoy.addProperty(name + "Yoy", (now - then) / Math.abs(then) * 100);
                }
            }
        }
        answer.add("yearOnYear", yoy);
        return answer;
    }

    /** Every report oldest first: its label ("2025 FY", "2025 H1", "2025 Q3"), revenue and net income. */
    private Object incomeChart(StandInServer.Request request) throws StandInServer.ApiException {
        String stockId = request.param("stockId");
        List<JsonObject> reports = reports(stockId);
        reports.sort((a, b) -> a.get("endDate").getAsString().compareTo(b.get("endDate").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject r : reports) {
            JsonObject p = new JsonObject();
            String period = r.get("period").getAsString();
            p.addProperty("label", r.get("year").getAsInt() + ("4".equals(period) ? " FY" : "2".equals(period) ? " H1" : " Q" + period));
            p.add("revenue", r.get("revenue"));
            p.add("netIncome", r.get("netIncome"));
            list.add(p);
        }
        JsonObject company = company(stockId);
        JsonObject answer = new JsonObject();
        answer.add("currencyName", company.get("currencyName"));
        answer.add("currencyType", company.get("currencyType"));
        answer.add("list", list);
        return answer;
    }

    // ---- warrants ----

    private static JsonObject security(StandInServer server, String id) {
        for (JsonElement e : server.data("quotes").getAsJsonArray("securities")) {
            JsonObject sec = e.getAsJsonObject();
            if ((sec.get("market").getAsString() + sec.get("code").getAsString()).equalsIgnoreCase(id)) {
                return sec;
            }
        }
        return null;
    }

    /** A warrant's terms: issuer and issue from stock.json, code and name from the quotes. */
    private Object warrant(StandInServer.Request request) throws StandInServer.ApiException {
        String id = request.param("stockId");
        JsonObject terms = data().getAsJsonObject("warrants").getAsJsonObject(id);
        JsonObject sec = security(server, id);
        if (terms == null || sec == null) {
            throw new StandInServer.ApiException(CODE_NO_DATA, "no warrant " + id);
        }
        JsonObject w = new JsonObject();
        w.add("secu_code", sec.get("code"));
        w.add("secu_name", sec.get("name"));
        w.add("issuer", terms.get("issuer"));
        w.add("warrant_character", terms.get("character"));
        w.add("settlement_mode", terms.get("settlement"));
        w.add("listing_date", terms.get("listingDate"));
        w.add("issue_size", terms.get("issueSize"));
        w.add("outstanding_ratio", terms.get("outstanding"));
        if (terms.has("callPrice")) {
            w.add("recovery_price", terms.get("callPrice"));
        }
        return w;
    }

    /** The caller's quote level in HK (0 for guests). */
    private int hkLevel(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject user = server.users.optionalUser(request);
        JsonObject levels = user == null ? null : user.getAsJsonObject("quotePermissions");
        return levels != null && levels.has("hk") ? levels.get("hk").getAsInt() : 0;
    }

    /** The intraday points a level sees: at level 0 those at least delayMinutes older than the last. */
    private List<JsonArray> seen(JsonObject sec, int level) {
        List<JsonArray> seen = new ArrayList<>();
        JsonArray points = sec.getAsJsonArray("points");
        if (points == null || points.size() == 0) {
            return seen;
        }
        java.time.LocalTime last = java.time.LocalTime.parse(points.get(points.size() - 1).getAsJsonArray().get(0).getAsString());
        java.time.LocalTime cut = level > 0 ? last : last.minusMinutes(server.data("quotes").get("delayMinutes").getAsInt());
        for (JsonElement p : points) {
            if (!java.time.LocalTime.parse(p.getAsJsonArray().get(0).getAsString()).isAfter(cut)) {
                seen.add(p.getAsJsonArray());
            }
        }
        return seen;
    }

    private double lastPrice(JsonObject sec, int level) {
        List<JsonArray> seen = seen(sec, level);
        return seen.isEmpty() ? sec.get("pclose").getAsDouble() : seen.get(seen.size() - 1).get(1).getAsDouble();
    }

    private long volume(JsonObject sec, int level) {
        long volume = 0;
        for (JsonArray p : seen(sec, level)) {
            volume += p.get(2).getAsLong();
        }
        return volume;
    }

    /** The HK warrants (and CBBCs) listed, with their terms, as rows of the list. */
    private List<JsonObject> warrantRows(String underlying, int level) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : server.data("quotes").getAsJsonArray("securities")) {
            JsonObject sec = e.getAsJsonObject();
            String id = sec.get("market").getAsString() + sec.get("code").getAsString();
            JsonObject terms = data().getAsJsonObject("warrants").getAsJsonObject(id);
            if (sec.get("type1").getAsInt() != 3 || terms == null
                    || (underlying != null && !underlying.equalsIgnoreCase(sec.get("underlying").getAsString()))) {
                continue;
            }
            double price = lastPrice(sec, level);
            double pclose = sec.get("pclose").getAsDouble();
            JsonObject under = security(server, sec.get("underlying").getAsString());
            double underPrice = under == null ? 0 : lastPrice(under, level);
            double strike = sec.get("strike").getAsDouble();
            int character = terms.get("character").getAsInt();
            JsonObject row = new JsonObject();
            row.add("code", sec.get("code"));
            row.add("name", sec.get("name"));
            row.addProperty("type", character);
            row.addProperty("price", price);
            row.addProperty("change_rate", (price - pclose) / pclose * 100);
            row.addProperty("volume", volume(sec, level));
            row.add("maturity", sec.get("maturity"));
            row.addProperty("strike", strike);
            row.addProperty("leverage_ratio", price == 0 ? 0 : underPrice / (price * sec.get("ratio").getAsDouble()));
            row.addProperty("moneyness", ((character == 2 || character == 4) ? strike - underPrice : underPrice - strike) / strike * 100);
            row.add("outstanding_ratio", terms.get("outstanding"));
            row.add("issuer_id", terms.get("issuerId"));
            row.add("price_base", sec.get("priceBase"));
            rows.add(row);
        }
        return rows;
    }

    private static boolean inRange(double value, JsonObject range) {
        if (range == null) {
            return true;
        }
        double min = range.has("min") && !range.get("min").isJsonNull() ? range.get("min").getAsDouble() : 0;
        double max = range.has("max") && !range.get("max").isJsonNull() ? range.get("max").getAsDouble() : 0;
        return (min == 0 || value >= min) && (max == 0 || value < max);
    }

    private static boolean contains(JsonArray list, int value) {
        if (list == null || list.size() == 0) {
            return true;
        }
        for (JsonElement e : list) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject range(JsonObject filter, String name) {
        return filter != null && filter.has(name) && filter.get(name).isJsonObject() ? filter.getAsJsonObject(name) : null;
    }

    /**
     * A page of the warrant list: the underlying's (or all) warrants passing the filter (issuer,
     * type, months to expiry, moneyness, leverage, outstanding), sorted by the sort type (1 price,
     * 2 change rate, 3 volume, 4 expiry, 5 strike; direction 0 descending), rows from..from+count.
     */
    private Object warrantList(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject body = request.body;
        String code = body.has("security_code") && !body.get("security_code").isJsonNull() ? body.get("security_code").getAsString() : null;
        String market = body.has("market") && !body.get("market").isJsonNull() ? body.get("market").getAsString() : "hk";
        JsonObject filter = body.has("filter") && body.get("filter").isJsonObject() ? body.getAsJsonObject("filter") : null;
        java.time.LocalDate today = java.time.LocalDate.parse(server.data("quotes").get("tradeDate").getAsString());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : warrantRows(code == null ? null : market + code, hkLevel(request))) {
            java.time.LocalDate maturity = java.time.LocalDate.parse(row.get("maturity").getAsString(), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            long months = java.time.temporal.ChronoUnit.MONTHS.between(today, maturity);
            boolean expiryOk = true;
            if (filter != null && filter.has("to_expire_date") && filter.getAsJsonArray("to_expire_date").size() > 0) {
                expiryOk = false;
                for (JsonElement r : filter.getAsJsonArray("to_expire_date")) {
                    expiryOk |= inRange(months, r.getAsJsonObject());
                }
            }
            if (expiryOk && contains(filter == null ? null : filter.getAsJsonArray("issuer"), row.get("issuer_id").getAsInt())
                    && contains(filter == null ? null : filter.getAsJsonArray("type"), row.get("type").getAsInt())
                    && inRange(Math.abs(row.get("moneyness").getAsDouble()), range(filter, "moneyness"))
                    && inRange(row.get("leverage_ratio").getAsDouble(), range(filter, "leverage_ratio"))
                    && inRange(row.get("outstanding_ratio").getAsDouble(), range(filter, "outstanding_ratio"))) {
                rows.add(row);
            }
        }
        String[] keys = {"price", "price", "change_rate", "volume", "maturity", "strike"};
        int sortType = body.has("sort_type") ? body.get("sort_type").getAsInt() : 4;
        String key = keys[sortType >= 1 && sortType < keys.length ? sortType : 4];
        java.util.Comparator<JsonObject> order = "maturity".equals(key)
                ? java.util.Comparator.comparing(r -> r.get(key).getAsString())
                : java.util.Comparator.comparingDouble(r -> r.get(key).getAsDouble());
        rows.sort(body.has("sort_direction") && body.get("sort_direction").getAsInt() == 0 ? order.reversed() : order);
        int from = Math.max(0, body.has("from") ? body.get("from").getAsInt() : 0);
        int count = body.has("count") ? body.get("count").getAsInt() : 30;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(rows.size(), from + count); i++) {
            page.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", rows.size());
        answer.add("warrants", page);
        return answer;
    }

    /** The counts of an underlying's warrants by type. */
    private Object warrantTop(StandInServer.Request request) throws StandInServer.ApiException {
        int[] counts = new int[5];
        for (JsonObject row : warrantRows(request.param("market") + request.param("code"), 0)) {
            counts[row.get("type").getAsInt()]++;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("call_count", counts[1]);
        answer.addProperty("put_count", counts[2]);
        answer.addProperty("bull_count", counts[3]);
        answer.addProperty("bear_count", counts[4]);
        return answer;
    }

    // ---- deal statistics ----

    private JsonObject quoteSecurity(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = security(server, request.param("id"));
        if (sec == null) {
            throw new StandInServer.ApiException(QuoteApi.CODE_NO_SECURITY, "no such security");
        }
        return sec;
    }

    /** The trading days with deals, latest first, as yyyyMMddHHmmssSSS numbers. */
    private Object tradeDays(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = quoteSecurity(request);
        JsonArray days = new JsonArray();
        days.add(Long.parseLong(server.data("quotes").get("tradeDate").getAsString().replace("-", "") + "000000000"));
        if (sec.has("days")) {
            JsonArray past = sec.getAsJsonArray("days");
            for (int i = past.size() - 1; i >= 0; i--) {
                days.add(Long.parseLong(past.get(i).getAsJsonArray().get(0).getAsString() + "000000000"));
            }
        }
        return days;
    }

    /** The session (0, 1, 2) of a time in a market. */
    private static int session(String market, java.time.LocalTime time) {
        if ("hk".equals(market)) {
            return time.isBefore(java.time.LocalTime.of(9, 30)) ? 0 : time.isBefore(java.time.LocalTime.of(13, 0)) ? 1 : 2;
        }
        if ("us".equals(market)) {
            return time.isBefore(java.time.LocalTime.of(9, 30)) ? 0 : time.isAfter(java.time.LocalTime.of(16, 0)) ? 2 : 1;
        }
        return time.isBefore(java.time.LocalTime.of(13, 0)) ? 0 : 1;
    }

    /**
     * Deals by price of a trading day and session (3 the whole day): each deal is a buy (1) when
     * its price is above the one before, a sell (2) below it, else neutral (3); the directions
     * asked are kept; mode 2 counts amounts instead of volumes. A past day has only its close.
     */
    private Object dealStatistics(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = quoteSecurity(request);
        JsonObject body = request.body;
        long timestamp = body.has("timestamp") ? body.get("timestamp").getAsLong() : 0;
        String day = timestamp == 0 ? server.data("quotes").get("tradeDate").getAsString().replace("-", "")
                : String.valueOf(timestamp).substring(0, 8);
        int periodType = body.has("periodType") ? body.get("periodType").getAsInt() : 3;
        boolean amounts = body.has("mode") && body.get("mode").getAsInt() == 2;
        java.util.Set<Integer> kept = new java.util.HashSet<>();
        if (body.has("directions")) {
            for (JsonElement d : body.getAsJsonArray("directions")) {
                kept.add(d.getAsInt());
            }
        }
        String market = sec.get("market").getAsString();
        List<double[]> deals = new ArrayList<>();
        if (day.equals(server.data("quotes").get("tradeDate").getAsString().replace("-", ""))) {
            double before = sec.get("pclose").getAsDouble();
            for (JsonArray p : seen(sec, hkLevel(request))) {
                double price = p.get(1).getAsDouble();
                int direction = price > before ? 1 : price < before ? 2 : 3;
                before = price;
                if (periodType == 3 || session(market, java.time.LocalTime.parse(p.get(0).getAsString())) == periodType) {
                    deals.add(new double[]{price, p.get(2).getAsDouble(), direction});
                }
            }
        } else if (sec.has("days")) {
            for (JsonElement e : sec.getAsJsonArray("days")) {
                JsonArray bar = e.getAsJsonArray();
                if (bar.get(0).getAsString().equals(day)) {
                    deals.add(new double[]{bar.get(4).getAsDouble(), bar.get(5).getAsDouble(), 3});
                }
            }
        }
        java.util.TreeMap<Double, long[]> levels = new java.util.TreeMap<>();
        long total = 0;
        for (double[] deal : deals) {
            if (!kept.isEmpty() && !kept.contains((int) deal[2])) {
                continue;
            }
            long size = (long) (amounts ? deal[0] * deal[1] : deal[1]);
            levels.computeIfAbsent(deal[0], k -> new long[3])[(int) deal[2] - 1] += size;
            total += size;
        }
        JsonArray prices = new JsonArray();
        for (java.util.Map.Entry<Double, long[]> level : levels.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("price", level.getKey());
            row.addProperty("buy", level.getValue()[0]);
            row.addProperty("sell", level.getValue()[1]);
            row.addProperty("neutral", level.getValue()[2]);
            prices.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("priceBase", sec.get("priceBase"));
        answer.addProperty("totalVolume", total);
        answer.add("prices", prices);
        answer.add("exchanges", new JsonArray());
        return answer;
    }

    // ---- A-share profile ----

    private JsonObject profile(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject profile = data().getAsJsonObject("profiles").getAsJsonObject(request.param("stockId"));
        if (profile == null) {
            throw new StandInServer.ApiException(CODE_NO_DATA, "no profile");
        }
        return profile;
    }

    /** A plate's change rate x100: the mean change rate of its members. */
    private double plateChange(JsonObject plate) {
        double sum = 0;
        int n = 0;
        for (JsonElement m : plate.getAsJsonArray("members")) {
            JsonObject sec = security(server, m.getAsString());
            if (sec != null) {
                double pclose = sec.get("pclose").getAsDouble();
                sum += (lastPrice(sec, 1) - pclose) / pclose * 100;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n * 100;
    }

    private static JsonArray business(JsonArray rows) {
        double total = 0;
        for (JsonElement r : rows) {
            total += r.getAsJsonArray().get(1).getAsDouble();
        }
        JsonArray list = new JsonArray();
        for (JsonElement r : rows) {
            JsonObject b = new JsonObject();
            b.add("majorBusiness", r.getAsJsonArray().get(0));
            b.add("businessIncome", r.getAsJsonArray().get(1));
            b.addProperty("proportion", r.getAsJsonArray().get(1).getAsDouble() / total * 100);
            list.add(b);
        }
        return list;
    }

    /**
     * An A-share's profile: its industry (the INDUSTRY plate listing it) and concepts (CONCEPT
     * plates) with their changes, its facts, businesses with proportions, and holder figures.
     */
    private Object ashareProfile(StandInServer.Request request) throws StandInServer.ApiException {
        String id = request.param("stockId");
        JsonObject seed = profile(request);
        JsonObject info = new JsonObject();
        JsonArray concepts = new JsonArray();
        for (JsonElement e : server.data("quotes").getAsJsonArray("securities")) {
            JsonObject plate = e.getAsJsonObject();
            if (!plate.has("members") || !plate.getAsJsonArray("members").contains(new com.google.gson.JsonPrimitive(id))) {
                continue;
            }
            if ("INDUSTRY".equals(plate.get("plate").getAsString())) {
                info.add("industryCode", plate.get("code"));
                info.add("platCode", plate.get("code"));
                info.add("industryName", plate.get("name"));
                info.addProperty("industryPctchng", plateChange(plate));
            } else {
                JsonObject c = new JsonObject();
                c.add("conceptionName", plate.get("name"));
                c.add("conceptionCode", plate.get("code"));
                c.addProperty("conceptionPctchng", plateChange(plate));
                concepts.add(c);
            }
        }
        for (String name : new String[]{"compName", "listedDate", "chairman", "compBrief"}) {
            info.add(name, seed.get(name));
        }
        JsonObject holder = new JsonObject();
        holder.add("holderNum", seed.get("holderNum"));
        holder.addProperty("holdingEach", seed.get("totalShares").getAsDouble() / seed.get("holderNum").getAsDouble());
        holder.add("topShareHolderName", seed.get("topHolder"));
        holder.add("topShareHoldingRate", seed.get("topHolderRate"));
        holder.add("pledgeNum", seed.get("pledgeRate"));
        holder.add("shareHoldingRate", seed.get("topTenRate"));
        holder.add("floatHoldingRate", seed.get("topTenFloatRate"));
        holder.add("organHoldingRate", seed.get("organRate"));
        JsonObject answer = new JsonObject();
        answer.add("profile", info);
        answer.add("conception", concepts);
        answer.add("maincompbus", business(seed.getAsJsonArray("business")));
        answer.add("maincomparea", business(seed.getAsJsonArray("regions")));
        answer.add("holder", holder);
        return answer;
    }

    private Object ashareDividends(StandInServer.Request request) throws StandInServer.ApiException {
        JsonArray list = new JsonArray();
        for (JsonElement e : profile(request).getAsJsonArray("dividends")) {
            JsonObject d = new JsonObject();
            d.add("year", e.getAsJsonArray().get(0));
            d.add("plan", e.getAsJsonArray().get(1));
            d.add("exDate", e.getAsJsonArray().get(2));
            list.add(d);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    // ---- chip distribution and AI notes ----

    /** The caller's level in a security's permission market (0 for guests). */
    private int level(StandInServer.Request request, JsonObject sec) throws StandInServer.ApiException {
        String market = sec.get("market").getAsString();
        String group = "sh".equals(market) || "sz".equals(market) ? "hs" : "usoption".equals(market) ? "uso" : market;
        JsonObject user = server.users.optionalUser(request);
        JsonObject levels = user == null ? null : user.getAsJsonObject("quotePermissions");
        return levels != null && levels.has(group) ? levels.get(group).getAsInt() : 0;
    }

    /**
     * The holdings by price up to today: each past day's volume at its close and today's deals at
     * their prices, as shares in percent, with the volume-weighted average cost. Needs a paid level.
     */
    private Object chip(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = security(server, request.param("stockId"));
        if (sec == null) {
            throw new StandInServer.ApiException(QuoteApi.CODE_NO_SECURITY, "no such security");
        }
        int level = level(request, sec);
        if (level == 0) {
            throw new StandInServer.ApiException(403, "chip distribution needs a quote level");
        }
        java.util.TreeMap<Double, Double> volumes = new java.util.TreeMap<>();
        if (sec.has("days")) {
            for (JsonElement e : sec.getAsJsonArray("days")) {
                JsonArray bar = e.getAsJsonArray();
                volumes.merge(bar.get(4).getAsDouble(), bar.get(5).getAsDouble(), Double::sum);
            }
        }
        for (JsonArray p : seen(sec, level)) {
            volumes.merge(p.get(1).getAsDouble(), p.get(2).getAsDouble(), Double::sum);
        }
        double total = 0;
        double cost = 0;
        for (java.util.Map.Entry<Double, Double> v : volumes.entrySet()) {
            total += v.getValue();
            cost += v.getKey() * v.getValue();
        }
        JsonArray chips = new JsonArray();
        for (java.util.Map.Entry<Double, Double> v : volumes.entrySet()) {
            JsonArray chip = new JsonArray();
            chip.add(v.getKey());
            chip.add(v.getValue() / total * 100);
            chips.add(chip);
        }
        JsonObject day = new JsonObject();
        day.addProperty("date", Long.parseLong(server.data("quotes").get("tradeDate").getAsString().replace("-", "")));
        day.addProperty("avgCost", total == 0 ? 0 : cost / total);
        day.add("chips", chips);
        JsonArray list = new JsonArray();
        list.add(day);
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /** A stock's notes written from its quotes: the day's move and the move since its first bar. */
    private Object aiTrading(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = security(server, request.param("stockId"));
        if (sec == null) {
            throw new StandInServer.ApiException(QuoteApi.CODE_NO_SECURITY, "no such security");
        }
        String name = sec.get("name").getAsString();
        String time = server.data("quotes").get("tradeDate").getAsString() + " 16:10:00";
        double pclose = sec.get("pclose").getAsDouble();
        double now = lastPrice(sec, level(request, sec));
        JsonObject daily = new JsonObject();
        daily.addProperty("news_title", name + ": the day");
        daily.addProperty("news_content", String.format(java.util.Locale.ROOT, "<b>%s</b> at %.2f, %+.2f%% on the previous close; volume %d.",
                name, now, (now - pclose) / pclose * 100, volume(sec, level(request, sec))));
        daily.addProperty("publish_time", time);
        JsonObject answer = new JsonObject();
        answer.add("tradingDaily", daily);
        if (sec.has("days") && sec.getAsJsonArray("days").size() > 0) {
            JsonArray first = sec.getAsJsonArray("days").get(0).getAsJsonArray();
            double open = first.get(1).getAsDouble();
            JsonObject weekly = new JsonObject();
            weekly.addProperty("news_title", name + ": the week");
            weekly.addProperty("news_content", String.format(java.util.Locale.ROOT, "<b>%s</b> %+.2f%% since %s.",
                    name, (now - open) / open * 100, first.get(0).getAsString()));
            weekly.addProperty("publish_time", time);
            answer.add("tradingWeekly", weekly);
        }
        return answer;
    }

    // ---- the quote tab: order book, broker queue, broker trades ----

    /** The price step of a security's order book at a price. */
    private static double priceStep(JsonObject sec, double price) {
        if (!"hk".equals(sec.get("market").getAsString())) {
            return 0.01;
        }
        return price < 10 ? 0.01 : price < 100 ? 0.05 : price < 500 ? 0.2 : 0.5;
    }

    /**
     * The order book around the last price the caller's level sees: 10 levels from level 2 up, 1
     * below; sizes from the day's deals. HK level 2 also gets the broker queue of the best prices.
     */
    private Object pankou(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = quoteSecurity(request);
        int level = level(request, sec);
        List<JsonArray> seen = seen(sec, level);
        double last = lastPrice(sec, level);
        double step = priceStep(sec, last);
        int depth = level >= 2 ? 10 : 1;
        JsonArray bids = new JsonArray();
        JsonArray asks = new JsonArray();
        for (int i = 0; i < depth; i++) {
            long volume = seen.isEmpty() ? 1000 : seen.get(i % seen.size()).get(2).getAsLong() / (i + 2);
            bids.add(bookLevel(last - i * step, volume));
            asks.add(bookLevel(last + (i + 1) * step, seen.isEmpty() ? 1000 : seen.get((i + 1) % seen.size()).get(2).getAsLong() / (i + 2)));
        }
        JsonObject answer = new JsonObject();
        answer.add("priceBase", sec.get("priceBase"));
        answer.add("bids", bids);
        answer.add("asks", asks);
        if ("hk".equals(sec.get("market").getAsString()) && level >= 2) {
            JsonArray brokers = data().getAsJsonArray("brokers");
            JsonArray bidBrokers = new JsonArray();
            JsonArray askBrokers = new JsonArray();
            for (int i = 0; i < brokers.size(); i++) {
                bidBrokers.add(brokers.get(i).getAsJsonArray().get(0));
                askBrokers.add(brokers.get(brokers.size() - 1 - i).getAsJsonArray().get(0));
            }
            answer.add("bidBrokers", bidBrokers);
            answer.add("askBrokers", askBrokers);
        }
        return answer;
    }

    private static JsonObject bookLevel(double price, long volume) {
        JsonObject row = new JsonObject();
        row.addProperty("price", Math.round(price * 1000) / 1000.0);
        row.addProperty("volume", volume);
        row.addProperty("count", 1 + volume / 5000);
        return row;
    }

    /** Each broker's bought and sold shares of the day: the day's volume by the broker's buy and sell shares. */
    private Object brokerTrade(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = quoteSecurity(request);
        long total = volume(sec, level(request, sec));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray("brokers")) {
            JsonArray broker = e.getAsJsonArray();
            JsonObject row = new JsonObject();
            row.add("name", broker.get(0));
            row.addProperty("buy", Math.round(total * broker.get(1).getAsDouble()));
            row.addProperty("sell", Math.round(total * broker.get(2).getAsDouble()));
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(b.get("buy").getAsLong() - b.get("sell").getAsLong(),
                a.get("buy").getAsLong() - a.get("sell").getAsLong()));
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("total", total);
        answer.add("list", list);
        return answer;
    }

    // ---- analysis: short selling, southbound holdings, valuation ----

    private JsonObject analyzeSecurity(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = security(server, request.param("market") + request.param("code"));
        if (sec == null) {
            throw new StandInServer.ApiException(QuoteApi.CODE_NO_SECURITY, "no such security");
        }
        return sec;
    }

    /** The closes by day (yyyyMMdd), oldest first, today's last price included. */
    private java.util.LinkedHashMap<String, double[]> closes(JsonObject sec) {
        java.util.LinkedHashMap<String, double[]> closes = new java.util.LinkedHashMap<>();
        if (sec.has("days")) {
            for (JsonElement e : sec.getAsJsonArray("days")) {
                JsonArray bar = e.getAsJsonArray();
                closes.put(bar.get(0).getAsString(), new double[]{bar.get(4).getAsDouble(), bar.get(5).getAsDouble()});
            }
        }
        closes.put(server.data("quotes").get("tradeDate").getAsString().replace("-", ""),
                new double[]{lastPrice(sec, 1), volume(sec, 1)});
        return closes;
    }

    /** One page (20 rows, from the row nextPageRef) of rows given latest first. */
    private static JsonObject page(StandInServer.Request request, List<JsonObject> latestFirst) {
        int from = request.body != null && request.body.has("nextPageRef") ? request.body.get("nextPageRef").getAsInt() : 0;
        int to = Math.min(latestFirst.size(), from + 20);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(latestFirst.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("nextPageRef", to);
        answer.addProperty("hasMore", to < latestFirst.size());
        return answer;
    }

    /** The daily short-sold shares of a market's security as a share of the day's volume, latest first. */
    private Object sellingRatio(StandInServer.Request request, String market) throws StandInServer.ApiException {
        JsonObject sec = analyzeSecurity(request);
        JsonObject seed = data().getAsJsonObject("shortVolumes");
        String id = sec.get("market").getAsString() + sec.get("code").getAsString();
        List<JsonObject> rows = new ArrayList<>();
        if (market.equals(sec.get("market").getAsString()) && seed.has(id)) {
            java.util.Map<String, double[]> closes = closes(sec);
            for (Map.Entry<String, JsonElement> day : seed.getAsJsonObject(id).entrySet()) {
                double[] close = closes.get(day.getKey());
                if (close == null || close[1] == 0) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("date", Long.parseLong(day.getKey()));
                row.addProperty("shortVolume", day.getValue().getAsLong());
                row.addProperty("volume", (long) close[1]);
                row.addProperty("ratio", day.getValue().getAsDouble() / close[1] * 100);
                row.addProperty("close", close[0]);
                rows.add(0, row);
            }
        }
        return page(request, rows);
    }

    /** Southbound holdings by day: shares held and their share of the issued shares, latest first. */
    private List<JsonObject> holdings(JsonObject sec) {
        JsonObject seed = data().getAsJsonObject("ggtHold");
        String id = sec.get("market").getAsString() + sec.get("code").getAsString();
        List<JsonObject> rows = new ArrayList<>();
        if (seed.has(id)) {
            double shares = seed.getAsJsonObject(id).get("shares").getAsDouble();
            java.util.Map<String, double[]> closes = closes(sec);
            for (Map.Entry<String, JsonElement> day : seed.getAsJsonObject(id).getAsJsonObject("held").entrySet()) {
                JsonObject row = new JsonObject();
                row.addProperty("date", Long.parseLong(day.getKey()));
                row.addProperty("held", day.getValue().getAsLong());
                row.addProperty("ratio", day.getValue().getAsDouble() / shares * 100);
                double[] close = closes.get(day.getKey());
                row.addProperty("close", close == null ? 0 : close[0]);
                rows.add(0, row);
            }
        }
        return rows;
    }

    private Object ggtHold(StandInServer.Request request) throws StandInServer.ApiException {
        return page(request, holdings(analyzeSecurity(request)));
    }

    /** The day-on-day changes of the southbound holdings, latest first. */
    private Object ggtChange(StandInServer.Request request) throws StandInServer.ApiException {
        List<JsonObject> held = holdings(analyzeSecurity(request));
        JsonArray list = new JsonArray();
        for (int i = 0; i + 1 < held.size(); i++) {
            JsonObject row = new JsonObject();
            row.add("date", held.get(i).get("date"));
            row.addProperty("change", held.get(i).get("held").getAsLong() - held.get(i + 1).get("held").getAsLong());
            row.addProperty("ratioChange", held.get(i).get("ratio").getAsDouble() - held.get(i + 1).get("ratio").getAsDouble());
            list.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return answer;
    }

    /**
     * PE, PB or PS by day (close over earnings, book value or sales per share), latest first,
     * each with the mean of all days and the range of one standard deviation around it.
     */
    private Object valuation(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject sec = analyzeSecurity(request);
        String type = request.param("type");
        JsonObject seed = data().getAsJsonObject("valuation");
        String id = sec.get("market").getAsString() + sec.get("code").getAsString();
        String field = "pb".equals(type) ? "bps" : "ps".equals(type) ? "sps" : "eps";
        JsonArray beans = new JsonArray();
        if (seed.has(id)) {
            double base = seed.getAsJsonObject(id).get(field).getAsDouble();
            List<double[]> values = new ArrayList<>();
            double sum = 0;
            for (Map.Entry<String, double[]> day : closes(sec).entrySet()) {
                values.add(0, new double[]{Long.parseLong(day.getKey()), day.getValue()[0] / base});
                sum += day.getValue()[0] / base;
            }
            double mean = sum / values.size();
            double squares = 0;
            for (double[] v : values) {
                squares += (v[1] - mean) * (v[1] - mean);
            }
            double std = Math.sqrt(squares / values.size());
            for (double[] v : values) {
                JsonObject bean = new JsonObject();
                bean.addProperty("date", (long) v[0]);
                bean.addProperty("value", v[1]);
                bean.addProperty("mean", mean);
                bean.addProperty("stdUp", mean + std);
                bean.addProperty("stdDown", mean - std);
                beans.add(bean);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("beanList", beans);
        answer.addProperty("updateTime", Long.parseLong(server.data("quotes").get("tradeDate").getAsString().replace("-", "") + "160000000"));
        return answer;
    }
}
