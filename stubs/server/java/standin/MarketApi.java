package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The market service of the stand-in (data/market.json with the quotes of data/quotes.json):
 * Stock Connect northbound quotas and daily net flows, trade days, the Connect stocks ranked by
 * net flow, and today's HK IPO counts. Trade days are the weekdays up to the quotes' trade date.
 * A stock's net flow of the day is the amount of its intraday points traded above the point
 * before (in) less those traded below it (out), as QuoteApi's capital flow counts it.
 */
class MarketApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final StandInServer server;

    MarketApi(StandInServer server) {
        this.server = server;
        server.route("quote/api/market/scm-finance/v1", request -> scm());
        server.route("quote/api/market/capital-flow-kline/v1", this::capitalFlowKline);
        server.route("quote/api/market/trade-day/v1", this::tradeDays);
        server.route("quote/api/market/rank-by-flows/v1", this::rankByFlows);
        server.route("quote/api/ipo/today-count/v1", request -> ipoCount());
    }

    private JsonObject market() {
        return server.data("market");
    }

    private LocalDate tradeDate() {
        return LocalDate.parse(server.data("quotes").get("tradeDate").getAsString());
    }

    /** The n weekdays ending at the trade date, oldest first. */
    private List<LocalDate> tradeDays(int n) {
        List<LocalDate> days = new ArrayList<>();
        // Walks back one calendar day at a time from the trade date and counts every Monday to
        // Friday as a trade day, so exchange holidays are included here, unlike a real market
        // calendar, which leaves out days the exchange is closed.
        for (LocalDate d = tradeDate(); days.size() < n; d = d.minusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days.add(0, d);
            }
        }
        return days;
    }

    private List<JsonObject> connectShares(String market) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : server.data("quotes").getAsJsonArray("securities")) {
            JsonObject sec = e.getAsJsonObject();
            String m = sec.get("market").getAsString();
            boolean inMarket = m.equals(market) || "hs".equals(market) && ("sh".equals(m) || "sz".equals(m));
            if (inMarket && sec.has("connect") && sec.get("connect").getAsBoolean() && sec.has("points")) {
                list.add(sec);
            }
        }
        return list;
    }

    /** {net shares, net amount, traded amount} of a stock's day. */
    private static double[] flow(JsonObject sec) {
        double last = sec.get("pclose").getAsDouble();
        double[] f = new double[3];
        for (JsonElement e : sec.getAsJsonArray("points")) {
            JsonArray p = e.getAsJsonArray();
            double price = p.get(1).getAsDouble();
            long volume = p.get(2).getAsLong();
            int sign = price > last ? 1 : price < last ? -1 : 0;
            f[0] += sign * volume;
            f[1] += sign * price * volume;
            f[2] += price * volume;
            last = price;
        }
        return f;
    }

    /** {net shares, net amount, traded amount} of a past day from its daily bar (up or down on the close before), or null. */
    private static double[] dayFlow(JsonObject sec, String day) {
        double last = 0;
        for (JsonElement e : sec.has("days") ? sec.getAsJsonArray("days") : new JsonArray()) {
            JsonArray bar = e.getAsJsonArray();
            double close = bar.get(4).getAsDouble();
            if (bar.get(0).getAsString().equals(day)) {
                double before = last == 0 ? bar.get(1).getAsDouble() : last;
                double volume = bar.get(5).getAsDouble();
                int sign = close > before ? 1 : close < before ? -1 : 0;
                return new double[]{sign * volume, sign * close * volume, close * volume};
            }
            last = close;
        }
        return null;
    }

    private double netFlow(String market) {
        double net = 0;
        for (JsonObject sec : connectShares(market)) {
            net += flow(sec)[1];
        }
        return Math.round(net * 100) / 100.0;
    }

    private Object scm() {
        JsonArray list = new JsonArray();
        double quota = market().get("dailyQuota").getAsDouble();
        for (String m : new String[]{"sh", "sz"}) {
            JsonObject q = new JsonObject();
            double net = netFlow(m);
            q.addProperty("market", m);
            q.addProperty("quota", quota);
            q.addProperty("netBuy", net);
            q.addProperty("balance", quota - net);
            list.add(q);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** A code's daily values (oldest first) over the history days and the trade date. */
    private List<double[]> series(String code, List<LocalDate> days) {
        JsonObject history = market().getAsJsonObject("history");
        List<double[]> out = new ArrayList<>();
        if ("HKSCHS".equals(code)) {
            List<double[]> sh = series("HKSCSH", days);
            List<double[]> sz = series("HKSCSZ", days);
            for (int i = 0; i < sh.size(); i++) {
                out.add(new double[]{sh.get(i)[0], sh.get(i)[1] + sz.get(i)[1]});
            }
            return out;
        }
        if (!history.has(code)) {
            return out;
        }
        JsonArray past = history.getAsJsonArray(code);
        for (int i = 0; i < past.size(); i++) {
            out.add(new double[]{Double.parseDouble(days.get(i).format(DAY)), past.get(i).getAsDouble()});
        }
        double today;
        if ("HKSCSH".equals(code) || "HKSCSZ".equals(code)) {
            today = netFlow("HKSCSH".equals(code) ? "sh" : "sz");
        } else {
            today = past.get(past.size() - 1).getAsDouble();
            for (JsonElement e : server.data("quotes").getAsJsonArray("securities")) {
                JsonObject sec = e.getAsJsonObject();
                if (sec.get("code").getAsString().equals(code) && sec.get("type1").getAsInt() == 4 && sec.has("points")) {
                    JsonArray pts = sec.getAsJsonArray("points");
                    today = pts.get(pts.size() - 1).getAsJsonArray().get(1).getAsDouble();
                }
            }
        }
        out.add(new double[]{Double.parseDouble(days.get(days.size() - 1).format(DAY)), today});
        return out;
    }

    private Object capitalFlowKline(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject body = request.body;
        if (body == null || !body.has("codeList")) {
            throw new StandInServer.ApiException(400, "missing codeList");
        }
        long offset = body.has("offset") && !body.get("offset").isJsonNull() ? body.get("offset").getAsLong() : 0;
        int count = body.has("count") ? body.get("count").getAsInt() : 60;
        int historyDays = market().getAsJsonObject("history").getAsJsonArray("HKSCSH").size();
        List<LocalDate> days = tradeDays(historyDays + 1);
        JsonArray codes = new JsonArray();
        for (JsonElement c : body.getAsJsonArray("codeList")) {
            List<double[]> all = series(c.getAsString(), days);
            List<double[]> before = new ArrayList<>();
            for (double[] d : all) {
                if (offset == 0 || (long) d[0] < offset) {
                    before.add(d);
                }
            }
            List<double[]> page = before.subList(Math.max(0, before.size() - count), before.size());
            JsonArray klines = new JsonArray();
            for (double[] d : page) {
                JsonObject k = new JsonObject();
                k.addProperty("date", (long) d[0]);
                k.addProperty("value", d[1]);
                klines.add(k);
            }
            JsonObject bean = new JsonObject();
            bean.addProperty("code", c.getAsString());
            bean.add("klineList", klines);
            bean.addProperty("nextReqDay", before.size() > page.size() ? (long) page.get(0)[0] : 0L);
            codes.add(bean);
        }
        JsonObject data = new JsonObject();
        data.add("codeKlineList", codes);
        return data;
    }

    private Object tradeDays(StandInServer.Request request) {
        int settle = request.body != null && request.body.has("settleDays") ? request.body.get("settleDays").getAsInt() : 0;
        List<LocalDate> days = tradeDays(30 + settle);
        JsonArray list = new JsonArray();
        for (int i = days.size() - 1; i >= 0; i--) {
            list.add(days.get(i).format(DAY));
        }
        JsonObject data = new JsonObject();
        data.add("tradeDataList", list);
        return data;
    }

    private Object rankByFlows(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject body = request.body;
        if (body == null) {
            throw new StandInServer.ApiException(400, "missing body");
        }
        boolean north = !body.has("isNorth") || body.get("isNorth").getAsBoolean();
        String market = body.has("market") ? body.get("market").getAsString() : "hs";
        long dayMs = body.has("tradeDay") ? body.get("tradeDay").getAsLong() : 0;
        LocalDate day = dayMs == 0 ? tradeDate() : Instant.ofEpochMilli(dayMs).atZone(ZoneId.systemDefault()).toLocalDate();
        int field = body.has("sortField") ? body.get("sortField").getAsInt() : 1;
        boolean asc = body.has("asc") && body.get("asc").getAsBoolean();
        List<JsonObject> records = new ArrayList<>();
        // Per-stock flows: the trade date's from its intraday points, a past day's from its daily bar.
        if (north == !"hk".equals(market)) {
            for (JsonObject sec : connectShares(market)) {
                double[] f = day.equals(tradeDate()) ? flow(sec) : dayFlow(sec, day.format(DAY));
                if (f == null) {
                    continue;
                }
                JsonObject r = new JsonObject();
                r.add("name", sec.get("name"));
                r.add("code", sec.get("code"));
                r.add("market", sec.get("market"));
                r.addProperty("volume", Math.round(f[0] * 100));
                r.addProperty("amount", Math.round(f[1] * 100));
                r.addProperty("ratio", f[2] == 0 ? 0 : Math.round(f[1] / f[2] * 100 * 100));
                records.add(r);
            }
        }
        String key = field == 0 ? "volume" : field == 2 ? "ratio" : "amount";
        Comparator<JsonObject> by = Comparator.comparingDouble(r -> r.get(key).getAsDouble());
        records.sort(asc ? by : by.reversed());
        int from = body.has("offset") ? body.get("offset").getAsInt() : 0;
        int count = body.has("count") ? body.get("count").getAsInt() : 15;
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(records.size(), from + count); i++) {
            page.add(records.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("priceBase", 2);
        data.add("records", page);
        return data;
    }

    private Object ipoCount() {
        String today = tradeDate().format(DAY);
        int applying = 0;
        int publish = 0;
        int list = 0;
        int waiting = 0;
        int grey = 0;
        for (JsonElement e : market().getAsJsonArray("ipos")) {
            JsonObject ipo = e.getAsJsonObject();
            String start = ipo.get("applyStart").getAsString();
            String end = ipo.get("applyEnd").getAsString();
            String listDate = ipo.get("listDate").getAsString();
            if (start.compareTo(today) <= 0 && today.compareTo(end) <= 0) {
                applying++;
            }
            if (ipo.get("publishDate").getAsString().equals(today)) {
                publish++;
            }
            if (listDate.equals(today)) {
                list++;
            }
            if (end.compareTo(today) < 0 && listDate.compareTo(today) > 0) {
                waiting++;
            }
            if (ipo.get("greyDate").getAsString().equals(today)) {
                grey++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("applying", String.valueOf(applying));
        data.addProperty("publish", String.valueOf(publish));
        data.addProperty("list", String.valueOf(list));
        data.addProperty("waitListing", String.valueOf(waiting));
        data.addProperty("grey", String.valueOf(grey));
        return data;
    }
}
