package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * IPO calls of the stand-in (paths ipo/api/..., the e-signature and the system config list), from
 * data/ipo.json; the cash is the user's fund account cash in TradeApi's state (data "trade").
 * <p>
 * Quantity options are whole lots: amount = shares x price x 1.010077 (brokerage 1%, levies and
 * fees 0.0077%), least cash for financing = amount / financing multiple. A cash application sets
 * aside amount + booking fee; a financing one lends amount + financing fee - cash at the tier rate
 * (else the IPO's rate) for the interest days (simple interest, 365-day year) and sets aside cash +
 * interest. A modify gives back what the application held and sets aside again. A US (ECM) order
 * needs the user's signed declarations for the IPO and sets aside the amount + the ECM fee in USD.
 * Codes: 401 not logged in; 100058 trade password not given in this login; 107005 no fund account;
 * 406593 (cash) / 409919 (financing) not enough cash; 403 declarations not signed; 400/404/409 bad,
 * unknown or repeated requests.
 */
class IpoApi {

    static final int CODE_TRADE_PWD_NEEDED = 100058;
    static final int CODE_CASH_SHORT = 406593;
    static final int CODE_FINANCING_CASH_SHORT = 409919;
    private static final double CHARGE_RATE = 1.010077;

    private final StandInServer server;
    private final AtomicLong nextApplyId = new AtomicLong(70_000_001L);
    private final List<JsonObject> signatures = new java.util.concurrent.CopyOnWriteArrayList<>();

    IpoApi(StandInServer server) {
        this.server = server;
        server.route("ipo/api/ipo-list/v1", request -> {
            JsonObject user = optionalUser(request);
            JsonArray list = new JsonArray();
            JsonArray records = new JsonArray();
            JsonArray ecmRecords = new JsonArray();
            for (JsonObject ipo : list(data().getAsJsonArray("ipos"))) {
                if (remainingSeconds(ipo) > 0) {
                    list.add(info(ipo, user));
                    JsonObject record = user == null ? null : activeRecord(user, str(ipo, "ipoId"));
                    if (record != null && record.get("exchangeType").getAsInt() == 5) {
                        JsonObject ecm = record.deepCopy();
                        ecm.addProperty("subMoney", plain(record.get("applyAmount").getAsDouble()));
                        ecmRecords.add(ecm);
                    } else if (record != null) {
                        records.add(record);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("records", records);
            data.add("ecmRecords", ecmRecords);
            return data;
        });
        server.route("ipo/api/ipo-info/v1", request -> info(ipo(request.param("ipoId")), optionalUser(request)));
        server.route("ipo/api/capital-account-info/v1", request -> {
            JsonObject user = user(request);
            JsonObject data = new JsonObject();
            data.addProperty("moneyType", Integer.parseInt(request.param("moneyType")));
            data.addProperty("yxIpoBalance", plain(cash(user).get(currency(Integer.parseInt(request.param("moneyType")))).getAsDouble()));
            return data;
        });
        server.route("ipo/api/apply-ipo/v1", request -> {
            JsonObject user = tradingUser(request);
            JsonObject ipo = ipo(request.param("ipoId"));
            if (remainingSeconds(ipo) <= 0) {
                throw new StandInServer.ApiException(409, "the offer is closed");
            }
            if (activeRecord(user, str(ipo, "ipoId")) != null) {
                throw new StandInServer.ApiException(409, "already applied, modify the application instead");
            }
            int applyType = Integer.parseInt(request.param("applyType"));
            JsonObject record = new JsonObject();
            record.addProperty("applyId", String.valueOf(nextApplyId.getAndIncrement()));
            record.addProperty("uuid", user.get("uuid").getAsLong());
            record.addProperty("ipoId", str(ipo, "ipoId"));
            record.addProperty("exchangeType", 0);
            record.addProperty("applyType", applyType);
            price(user, ipo, record, Long.parseLong(request.param("applyQuantity")), opt(request, "cash"));
            data().getAsJsonArray("records").add(record);
            return result(record);
        });
        server.route("ipo/api/modify-ipo/v1", request -> {
            JsonObject user = tradingUser(request);
            JsonObject record = ownRecord(user, request.param("applyId"));
            JsonObject ipo = ipo(str(record, "ipoId"));
            if (remainingSeconds(ipo) <= 0) {
                throw new StandInServer.ApiException(409, "the offer is closed");
            }
            JsonObject cash = cash(user);
            String currency = currency(ipo.get("moneyType").getAsInt());
            double held = record.get("hold").getAsDouble();
            cash.addProperty(currency, round(cash.get(currency).getAsDouble() + held));
            try {
                price(user, ipo, record, Long.parseLong(request.param("applyQuantity")), opt(request, "cash"));
            } catch (StandInServer.ApiException e) {
                cash.addProperty(currency, round(cash.get(currency).getAsDouble() - held));
                throw e;
            }
            return result(record);
        });
        server.route("ipo/api/ecm-order-info/v1", request -> {
            JsonObject ecm = ipo(request.param("ipoId")).getAsJsonObject("ecm");
            if (ecm == null) {
                throw new StandInServer.ApiException(404, "no international offer for this IPO");
            }
            return ecm;
        });
        server.route("ipo/api/ecm-apply/v1", request -> {
            JsonObject user = tradingUser(request);
            JsonObject ipo = null;
            for (JsonObject candidate : list(data().getAsJsonArray("ipos"))) {
                if (candidate.has("ecm") && request.param("ecmId").equals(str(candidate.getAsJsonObject("ecm"), "ecmId"))) {
                    ipo = candidate;
                }
            }
            if (ipo == null) {
                throw new StandInServer.ApiException(404, "no such international offer");
            }
            if (activeRecord(user, str(ipo, "ipoId")) != null) {
                throw new StandInServer.ApiException(409, "already applied, modify the order instead");
            }
            JsonObject record = new JsonObject();
            record.addProperty("applyId", "ECM-" + nextApplyId.getAndIncrement());
            record.addProperty("uuid", user.get("uuid").getAsLong());
            record.addProperty("ipoId", str(ipo, "ipoId"));
            record.addProperty("exchangeType", 5);
            record.addProperty("applyType", 3);
            priceEcm(user, ipo, record, request.param("subMoney"));
            data().getAsJsonArray("records").add(record);
            return result(record);
        });
        server.route("ipo/api/ecm-modify/v1", request -> {
            JsonObject user = tradingUser(request);
            JsonObject record = ownRecord(user, request.param("applyId"));
            JsonObject ipo = ipo(str(record, "ipoId"));
            JsonObject cash = cash(user);
            double held = record.get("hold").getAsDouble();
            cash.addProperty("USD", round(cash.get("USD").getAsDouble() + held));
            try {
                priceEcm(user, ipo, record, request.param("subMoney"));
            } catch (StandInServer.ApiException e) {
                cash.addProperty("USD", round(cash.get("USD").getAsDouble() - held));
                throw e;
            }
            return result(record);
        });
        server.route("ipo/api/ipo-record-list/v1", request -> {
            JsonObject user = user(request);
            int exchangeType = Integer.parseInt(request.param("exchangeType"));
            int page = Math.max(1, Integer.parseInt(request.param("pageNum")));
            int size = Math.max(1, Integer.parseInt(request.param("pageSize")));
            List<JsonObject> mine = new ArrayList<>();
            List<JsonObject> all = records();
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject r = all.get(i);
                if (r.get("uuid").getAsLong() == user.get("uuid").getAsLong() && r.get("exchangeType").getAsInt() == exchangeType) {
                    mine.add(row(r));
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                list.add(mine.get(i));
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("total", mine.size());
            return data;
        });
        server.route("ipo/api/group-buy-info/v1", request -> {
            user(request);
            JsonArray orders = new JsonArray();
            if (request.body != null && request.body.has("biz_order_list")) {
                for (JsonElement e : request.body.getAsJsonArray("biz_order_list")) {
                    JsonObject record = recordById(str(e.getAsJsonObject(), "order_id_str"));
                    if (record == null || record.get("xchannel").getAsInt() != 1) {
                        continue;
                    }
                    int joined = 0;
                    for (JsonObject r : records()) {
                        if (str(r, "ipoId").equals(str(record, "ipoId")) && r.get("xchannel").getAsInt() == 1) {
                            joined++;
                        }
                    }
                    JsonObject order = new JsonObject();
                    order.addProperty("order_id_str", str(record, "applyId"));
                    order.addProperty("status", joined >= 3 ? 3 : 1);
                    order.addProperty("desc", joined + " of 3 joined");
                    order.addProperty("can_buy", joined < 3);
                    order.addProperty("btn_text", joined < 3 ? "Invite" : "Formed");
                    orders.add(order);
                }
            }
            JsonObject data = new JsonObject();
            data.add("order_list", orders);
            return data;
        });
        server.route("ipo/api/banner/v1", request -> {
            int type = Integer.parseInt(request.param("type"));
            JsonArray list = new JsonArray();
            for (JsonObject banner : list(data().getAsJsonArray("banners"))) {
                if (banner.get("type").getAsInt() == type) {
                    list.add(banner);
                }
            }
            JsonObject data = new JsonObject();
            data.add("bannerList", list);
            return data;
        });
        server.route("config/api/system-config-list/v1", request -> {
            JsonObject configs = data().getAsJsonObject("systemConfigs");
            JsonArray list = new JsonArray();
            if (request.body != null && request.body.has("keys")) {
                for (JsonElement key : request.body.getAsJsonArray("keys")) {
                    if (configs.has(key.getAsString())) {
                        JsonObject item = new JsonObject();
                        item.addProperty("key", key.getAsString());
                        item.addProperty("content", configs.get(key.getAsString()).getAsString());
                        list.add(item);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.route("user/api/e-signature/v1", request -> {
            JsonObject user = user(request);
            String autograph = request.param("autograph").trim();
            ipo(request.param("stockId"));
            if (autograph.isEmpty() || request.param("riskTips").split("\n").length < 8) {
                throw new StandInServer.ApiException(400, "the declarations and the signature are needed");
            }
            JsonObject signature = new JsonObject();
            signature.addProperty("uuid", user.get("uuid").getAsLong());
            signature.addProperty("ipoId", request.param("stockId"));
            signature.addProperty("autograph", autograph);
            signature.addProperty("agreementName", request.param("agreementName"));
            signature.addProperty("agreementUrl", request.param("agreementUrl"));
            signature.addProperty("signTime", now());
            signatures.add(signature);
            return null;
        });
    }

    /** Fills the record's quantity and money for a cash (1) or financing (2) application and sets the cash aside. */
    private void price(JsonObject user, JsonObject ipo, JsonObject record, long quantity, String cashText) throws StandInServer.ApiException {
        JsonObject option = null;
        for (JsonObject o : options(ipo)) {
            if (o.get("shared_applied").getAsLong() == quantity) {
                option = o;
            }
        }
        if (option == null) {
            throw new StandInServer.ApiException(400, "the quantity is not one of the offer's options");
        }
        double amount = option.get("applied_amount").getAsDouble();
        int applyType = record.get("applyType").getAsInt();
        double hold;
        double cashPart = 0;
        double loan = 0;
        double interest = 0;
        double rate = 0;
        double total;
        if (applyType == 1) {
            if (!ipo.get("supportCash").getAsBoolean()) {
                throw new StandInServer.ApiException(400, "cash applications are not taken");
            }
            total = round(amount + ipo.get("bookingFee").getAsDouble());
            hold = total;
        } else if (applyType == 2) {
            if (!ipo.get("supportFinance").getAsBoolean() || financingEnd(ipo) == null
                    || System.currentTimeMillis() >= financingEnd(ipo).getTimeInMillis()) {
                throw new StandInServer.ApiException(400, "financing is not offered now");
            }
            try {
                cashPart = Double.parseDouble(cashText);
            } catch (RuntimeException e) {
                throw new StandInServer.ApiException(400, "the cash part is missing");
            }
            total = round(amount + ipo.get("financingFee").getAsDouble());
            if (cashPart < option.get("leastCash").getAsDouble() - 1e-9 || cashPart > total + 1e-9) {
                throw new StandInServer.ApiException(400, "the cash part must be between the least cash and the total");
            }
            loan = round(total - cashPart);
            rate = rate(ipo, loan);
            interest = round(loan * rate * ipo.get("interestDay").getAsInt() / 365);
            if (loan > quotaLeft(ipo, record) + 1e-9) {
                throw new StandInServer.ApiException(409, "the financing quota is used up");
            }
            hold = round(cashPart + interest);
        } else {
            throw new StandInServer.ApiException(400, "unknown apply type");
        }
        JsonObject cash = cash(user);
        String currency = currency(ipo.get("moneyType").getAsInt());
        if (cash.get(currency).getAsDouble() + 1e-9 < hold) {
            throw new StandInServer.ApiException(applyType == 1 ? CODE_CASH_SHORT : CODE_FINANCING_CASH_SHORT,
                    "not enough cash: " + plain(hold) + " needed");
        }
        cash.addProperty(currency, round(cash.get(currency).getAsDouble() - hold));
        record.addProperty("applyQuantity", quantity);
        record.addProperty("applyAmount", applyType == 1 ? total : amount);
        record.addProperty("totalAmount", total);
        record.addProperty("fee", ipo.get(applyType == 1 ? "bookingFee" : "financingFee").getAsDouble());
        record.addProperty("cash", cashPart);
        record.addProperty("financingBalance", loan);
        record.addProperty("financingAmount", interest);
        record.addProperty("interestRate", applyType == 2 ? rate : ipo.get("interestRate").getAsDouble());
        record.addProperty("interestDay", ipo.has("interestDay") ? ipo.get("interestDay").getAsInt() : 0);
        record.addProperty("hold", hold);
        describe(ipo, record, "HKEX");
    }

    /** Fills an international (ECM) order's amount and sets amount + fee aside in USD. */
    private void priceEcm(JsonObject user, JsonObject ipo, JsonObject record, String money) throws StandInServer.ApiException {
        boolean signed = false;
        for (JsonObject s : signatures) {
            signed |= s.get("uuid").getAsLong() == user.get("uuid").getAsLong() && str(s, "ipoId").equals(str(ipo, "ipoId"));
        }
        if (!signed) {
            throw new StandInServer.ApiException(403, "sign the declarations for this offer first");
        }
        JsonObject ecm = ipo.getAsJsonObject("ecm");
        double amount;
        try {
            amount = Double.parseDouble(money);
        } catch (RuntimeException e) {
            throw new StandInServer.ApiException(400, "bad amount");
        }
        if (amount < ecm.get("minAmount").getAsDouble() || amount > ecm.get("maxAmount").getAsDouble()) {
            throw new StandInServer.ApiException(400, "the amount must be between " + plain(ecm.get("minAmount").getAsDouble())
                    + " and " + plain(ecm.get("maxAmount").getAsDouble()));
        }
        double hold = round(amount + ecm.get("ecmFee").getAsDouble());
        JsonObject cash = cash(user);
        if (cash.get("USD").getAsDouble() + 1e-9 < hold) {
            throw new StandInServer.ApiException(CODE_CASH_SHORT, "not enough cash: " + plain(hold) + " needed");
        }
        cash.addProperty("USD", round(cash.get("USD").getAsDouble() - hold));
        record.addProperty("applyQuantity", (long) Math.floor(amount / ipo.get("price").getAsDouble()));
        record.addProperty("applyAmount", amount);
        record.addProperty("totalAmount", hold);
        record.addProperty("fee", ecm.get("ecmFee").getAsDouble());
        record.addProperty("hold", hold);
        describe(ipo, record, "NASDAQ");
    }

    private static void describe(JsonObject ipo, JsonObject record, String exchange) {
        record.addProperty("stockName", str(ipo, "stockName"));
        record.addProperty("stockCode", str(ipo, "stockCode"));
        record.addProperty("listExchanges", exchange);
        record.addProperty("moneyType", ipo.get("moneyType").getAsInt());
        record.addProperty("labelCode", 1);
        record.addProperty("allottedQuantity", 0);
        record.addProperty("publishDaysAgo", -ipo.get("closeDaysAhead").getAsInt() - 2);
        if (!record.has("xchannel")) {
            record.addProperty("xchannel", 0);
        }
    }

    private static JsonObject result(JsonObject record) {
        JsonObject data = new JsonObject();
        data.addProperty("applyId", str(record, "applyId"));
        data.addProperty("status", 1);
        return data;
    }

    /** A record as the record list shows it (SubscribeRecord). */
    private static JsonObject row(JsonObject r) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"applyId", "stockName", "stockCode", "listExchanges", "applyType", "labelCode",
                "moneyType", "allottedQuantity", "xchannel"}) {
            row.add(key, r.get(key));
        }
        row.addProperty("applyQuantity", plain(r.get("applyQuantity").getAsDouble()));
        row.addProperty("totalAmount", plain(r.get("totalAmount").getAsDouble()));
        row.addProperty("fee", plain(r.get("fee").getAsDouble()));
        int type = r.get("applyType").getAsInt();
        row.addProperty("applyTypeName", type == 1 ? "Cash" : type == 2 ? "Financing" : "International");
        int label = r.get("labelCode").getAsInt();
        row.addProperty("statusName", label == 1 ? "Subscribing" : label == 4 ? "Cancelled" : label == 7 ? "Allotted"
                : label == 9 || label == 10 ? "Not allotted" : "Waiting");
        row.addProperty("publishTime", day(-r.get("publishDaysAgo").getAsInt()) + " 09:00:00");
        return row;
    }

    /** The IpoInfo of an offer as the given user (or nobody) sees it. */
    private JsonObject info(JsonObject ipo, JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"ipoId", "market", "exchangeType", "stockCode", "stockName", "moneyType", "bookingFee",
                "financingFee", "interestRate", "interestDay", "financingMultiple", "supportCash", "supportFinance",
                "financingAccountDiff", "tips", "financingTips"}) {
            if (ipo.has(key)) {
                info.add(key, ipo.get(key));
            }
        }
        if (ipo.has("bookingFeeOriginal")) {
            info.addProperty("bookFeeOriginal", plain(ipo.get("bookingFeeOriginal").getAsDouble()));
            info.addProperty("bookFeeOriginalFinancing", plain(ipo.get("financingFeeOriginal").getAsDouble()));
        }
        info.addProperty("price", ipo.get("price").getAsDouble());
        JsonArray options = new JsonArray();
        options(ipo).forEach(options::add);
        info.add("qtyAndCharges", options);
        JsonArray ratios = new JsonArray();
        if (ipo.has("financingRatios")) {
            for (JsonObject r : list(ipo.getAsJsonArray("financingRatios"))) {
                JsonObject ratio = new JsonObject();
                ratio.addProperty("financing_amount_begin", r.get("begin").getAsDouble());
                ratio.addProperty("financing_amount_end", r.get("end").getAsDouble());
                ratio.addProperty("interest_rate", r.get("rate").getAsDouble());
                ratios.add(ratio);
            }
        }
        info.add("ipoFinancingRatios", ratios);
        Calendar end = financingEnd(ipo);
        info.addProperty("financingEndTime", end == null ? "" : format(end));
        info.addProperty("serverTime", now());
        info.addProperty("ipoRemainingTime", remainingSeconds(ipo));
        info.addProperty("enableEnough", !ipo.has("financingQuota") || quotaLeft(ipo, null) > 0);
        info.addProperty("applied", user != null && activeRecord(user, str(ipo, "ipoId")) != null);
        return info;
    }

    private List<JsonObject> options(JsonObject ipo) {
        List<JsonObject> list = new ArrayList<>();
        if (!ipo.has("lots")) {
            return list;
        }
        int multiple = ipo.has("financingMultiple") ? ipo.get("financingMultiple").getAsInt() : 1;
        for (JsonElement lots : ipo.getAsJsonArray("lots")) {
            long shares = lots.getAsLong() * ipo.get("lotSize").getAsLong();
            double amount = round(shares * ipo.get("price").getAsDouble() * CHARGE_RATE);
            JsonObject o = new JsonObject();
            o.addProperty("shared_applied", shares);
            o.addProperty("applied_amount", amount);
            o.addProperty("leastCash", ipo.get("supportFinance").getAsBoolean() ? round(amount / multiple) : amount);
            o.addProperty("selectable", true);
            list.add(o);
        }
        return list;
    }

    private static double rate(JsonObject ipo, double loan) {
        for (JsonObject r : list(ipo.getAsJsonArray("financingRatios"))) {
            if (loan >= r.get("begin").getAsDouble() && loan < r.get("end").getAsDouble()) {
                return r.get("rate").getAsDouble();
            }
        }
        return ipo.get("interestRate").getAsDouble();
    }

    /** The financing quota left, not counting what the given record lends. */
    private double quotaLeft(JsonObject ipo, JsonObject except) {
        double left = ipo.has("financingQuota") ? ipo.get("financingQuota").getAsDouble() : 0;
        for (JsonObject r : records()) {
            if (r != except && str(r, "ipoId").equals(str(ipo, "ipoId")) && r.has("financingBalance")) {
                left -= r.get("financingBalance").getAsDouble();
            }
        }
        return left;
    }

    private static long remainingSeconds(JsonObject ipo) {
        return Math.max(0, ipo.get("closeDaysAhead").getAsLong() * 86400);
    }

    private static Calendar financingEnd(JsonObject ipo) {
        if (!ipo.has("financingCloseDaysAhead") || ipo.get("financingCloseDaysAhead").getAsInt() < 0) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, ipo.get("financingCloseDaysAhead").getAsInt());
        return c;
    }

    // ---- state ----

    private JsonObject data() {
        return server.data("ipo");
    }

    private List<JsonObject> records() {
        return list(data().getAsJsonArray("records"));
    }

    private JsonObject activeRecord(JsonObject user, String ipoId) {
        for (JsonObject r : records()) {
            if (r.get("uuid").getAsLong() == user.get("uuid").getAsLong() && ipoId.equals(str(r, "ipoId"))
                    && r.get("labelCode").getAsInt() == 1) {
                return r;
            }
        }
        return null;
    }

    private JsonObject recordById(String applyId) {
        for (JsonObject r : records()) {
            if (str(r, "applyId").equals(applyId)) {
                return r;
            }
        }
        return null;
    }

    private JsonObject ownRecord(JsonObject user, String applyId) throws StandInServer.ApiException {
        JsonObject r = recordById(applyId);
        if (r == null || r.get("uuid").getAsLong() != user.get("uuid").getAsLong()) {
            throw new StandInServer.ApiException(404, "no such application");
        }
        if (r.get("labelCode").getAsInt() != 1) {
            throw new StandInServer.ApiException(409, "the application can no longer be changed");
        }
        return r;
    }

    private JsonObject ipo(String ipoId) throws StandInServer.ApiException {
        for (JsonObject ipo : list(data().getAsJsonArray("ipos"))) {
            if (ipoId.equals(str(ipo, "ipoId"))) {
                return ipo;
            }
        }
        throw new StandInServer.ApiException(404, "no such IPO " + ipoId);
    }

    /** The user's current fund account cash (TradeApi's state), by currency. */
    private JsonObject cash(JsonObject user) throws StandInServer.ApiException {
        String account = str(user, "fundAccount");
        JsonObject all = server.data("trade").getAsJsonObject("cash");
        if (account == null || !all.has(account)) {
            throw new StandInServer.ApiException(TradeApi.CODE_NO_TRADE_ACCOUNT, "no fund account");
        }
        JsonObject cash = all.getAsJsonObject(account);
        for (String c : new String[]{"HKD", "USD", "CNY"}) {
            if (!cash.has(c)) {
                cash.addProperty(c, 0);
            }
        }
        return cash;
    }

    private static String currency(int moneyType) {
        return moneyType == 0 ? "CNY" : moneyType == 1 ? "USD" : "HKD";
    }

    private JsonObject user(StandInServer.Request request) throws StandInServer.ApiException {
        return server.users.user(request);
    }

    private JsonObject optionalUser(StandInServer.Request request) {
        try {
            return request.header(StandInServer.AUTH_HEADER) == null ? null : user(request);
        } catch (StandInServer.ApiException e) {
            return null;
        }
    }

    /** A logged-in user with a fund account who gave the trade password in this login. */
    private JsonObject tradingUser(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject user = user(request);
        cash(user);
        if (!server.users.hasTradeLogin(request)) {
            throw new StandInServer.ApiException(CODE_TRADE_PWD_NEEDED, "enter the trade password");
        }
        return user;
    }

    // ---- values ----

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static String opt(StandInServer.Request request, String name) {
        try {
            return request.param(name);
        } catch (StandInServer.ApiException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String plain(double v) {
        return java.math.BigDecimal.valueOf(round(v)).stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return format(Calendar.getInstance());
    }

    private static String format(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    private static String day(int daysAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }
}
