package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * User account calls of the stand-in: guest identities, logins and tokens, user info, clients and
 * fund accounts, settings, captchas, trade passwords and trade logins, messages and the paid quote
 * checks with the quote service's permission reset. The users, their accounts and the messages
 * come from data/users.json and change in memory; sessions, captchas and read marks live only in
 * memory.
 * <p>
 * The caller is known by the "Authorization" header (the token of a login). Codes: 401 no or
 * expired token; 300101 refresh with an unknown token; 300201 wrong phone or login password;
 * 300202 no such user; 300302 captcha asked again within 60 s; 300303 wrong or expired captcha;
 * 600003 wrong trade password; 600007 trade password locked (5 wrong in a row, until it is set
 * again); 50002 no trade password set; 400/403/404/409 bad, refused, unknown or repeated requests.
 * Login (for tests): POST user/api/login/v1 {areaCode, phoneNumber, password} (phone and password
 * encrypted as PasswordEncryptor does) or user/api/login-by-captcha/v1 {areaCode, phoneNumber,
 * captcha} after user/api/send-phone-captcha/v1 with type 101; both answer the LoginResponse JSON.
 * Quote permission levels are 0 (free) for every user; only the test path
 * stand-in/test/quote-permission raises them. The captcha is returned in the answer unless the
 * system property stock.server.release is true.
 * <p>
 * The login screens: user/api/check-phone/v1 says whose a phone is; user/api/login-by-sms/v1 logs in
 * with a code sent for type 3 or 9 (and, with register and the privacy consents, makes the account
 * of a new phone); user/api/login-by-password/v1 answers 300210 with the account's otpType when it
 * has a second factor, and user/api/login-2fa/v1 then takes the token code ("token") or the token
 * password ("tokenPwd"). kickOutMarkets are the markets whose quote permission ended (quoteExpiry).
 * Devices are the live logins (by User-Agent and address), the history is every login; the nickname
 * weighs CJK 2 and allows 20 (300104 too long, 300105 other than letters, digits and CJK); deregistering is refused
 * (403) while a fund account is bound; a trade password reset needs the ID check and the type-201
 * code checked in the same login. Starred news: news/api/star-news-list/v1 and star-news/v1.
 * user/api/us-quote-statement/v1 {status} records the US quote statement confirmed (extendStatus
 * 0x2) or refused (0x400); user/api/bind-phone/v1 binds a phone, free and with its code, to an
 * account that has none (409 otherwise).
 * Test-only: stand-in/test/token-code?uuid= (the token app's current code), stand-in/test/mails.
 */
class UserApi {

    static final int CODE_UNAUTHORIZED = 401;
    static final int CODE_REFRESH_INVALID = 300101;
    static final int CODE_WRONG_LOGIN = 300201;
    static final int CODE_NO_USER = 300202;
    static final int CODE_CAPTCHA_TOO_OFTEN = 300302;
    static final int CODE_CAPTCHA_WRONG = 300303;
    static final int CODE_TRADE_PWD_WRONG = 600003;
    static final int CODE_TRADE_PWD_LOCKED = 600007;
    static final int CODE_NO_TRADE_PWD = 50002;

    static final int CAPTCHA_TYPE_LOGIN = 101;
    static final int CAPTCHA_TYPE_RESET_TRADE_PWD = 201;
    static final int CODE_NEED_2FA = 300210;
    static final int CODE_NICKNAME_LENGTH = 300104;
    static final int CODE_NICKNAME_FORMAT = 300105;
    private static final int MAX_LOGIN_COUNT = 5;
    private static final long TOKEN_STEP = 30_000;

    private static final long FIRST_GUEST_UUID = 8_000_000_001L;
    private static final long TOKEN_TTL = 7L * 24 * 3600_000;
    private static final long REFRESH_WINDOW = 30L * 24 * 3600_000;
    private static final long TRADE_TOKEN_TTL = 30L * 60_000;
    private static final long CAPTCHA_INTERVAL = 60_000;
    private static final long CAPTCHA_TTL = 5L * 60_000;
    private static final int TRADE_PWD_ATTEMPTS = 5;
    private static final String GUEST_READER = "guest";

    /** One login: its user and trade state. */
    private static class Session {
        final long uuid;
        long expiresAt;
        String tradeToken;
        boolean identityVerified;
        String deviceName;
        String loginTime;
        final Map<Integer, String> checkedCaptchas = new ConcurrentHashMap<>();

        Session(long uuid) {
            this.uuid = uuid;
            this.expiresAt = System.currentTimeMillis() + TOKEN_TTL;
        }
    }

    private static class Captcha {
        final String code;
        final long sentAt;

        Captcha(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> guests = new ConcurrentHashMap<>();
    private final AtomicLong nextGuest = new AtomicLong(FIRST_GUEST_UUID);
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Captcha> captchas = new ConcurrentHashMap<>();
    private final Map<Long, Integer> wrongTradePwd = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> readMessages = new ConcurrentHashMap<>();
    private final Set<String> bmpTokens = ConcurrentHashMap.newKeySet();
    private final List<JsonObject> mails = new java.util.concurrent.CopyOnWriteArrayList<>();

    UserApi(StandInServer server) {
        this.server = server;
        server.route("user/api/guest-login/v1", request -> {
            long uuid = guests.computeIfAbsent(request.param("deviceId"), id -> nextGuest.getAndIncrement());
            JsonObject data = new JsonObject();
            data.addProperty("uuid", uuid);
            return data;
        });
        server.route("user/api/public-ip/v1", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("ip", request.remoteAddress);
            return data;
        });

        // ---- login and tokens ----
        server.route("user/api/login/v1", request -> {
            JsonObject user = findByPhone(request.param("areaCode"), decrypt(request.param("phoneNumber")));
            String password = decrypt(request.param("password"));
            if (user == null || !password.equals(string(user, "loginPassword"))) {
                throw new StandInServer.ApiException(CODE_WRONG_LOGIN, "wrong phone number or password");
            }
            return login(user, 1);
        });
        server.route("user/api/login-by-captcha/v1", request -> {
            String areaCode = request.param("areaCode");
            String phone = decrypt(request.param("phoneNumber"));
            checkCaptcha(phoneKey(areaCode, phone, CAPTCHA_TYPE_LOGIN), request.param("captcha"));
            JsonObject user = findByPhone(areaCode, phone);
            if (user == null) {
                throw new StandInServer.ApiException(CODE_NO_USER, "no user with this phone number");
            }
            return login(user, 2);
        });
        server.route("user/api/refresh-token/v1", request -> {
            String token = request.header(StandInServer.AUTH_HEADER);
            Session old = token == null ? null : sessions.remove(token);
            if (old == null || System.currentTimeMillis() > old.expiresAt + REFRESH_WINDOW) {
                throw new StandInServer.ApiException(CODE_REFRESH_INVALID, "login is no longer valid, log in again");
            }
            JsonObject user = findByUuid(old.uuid);
            Session session = new Session(old.uuid);
            String newToken = newToken();
            sessions.put(newToken, session);
            return loginResponse(user, newToken, session.expiresAt, 0);
        });
        server.route("user/api/logout/v1", request -> {
            session(request);
            sessions.remove(request.header(StandInServer.AUTH_HEADER));
            return null;
        });

        // ---- user info, clients, settings ----
        server.route("user/api/user-info-aggregation/v1", request -> userInfo(user(request)));
        server.route("user/api/switch-client/v1", request -> {
            JsonObject user = user(request);
            String clientId = request.param("clientId");
            if (!hasClient(user, clientId)) {
                throw new StandInServer.ApiException(404, "no client " + clientId + " for this user");
            }
            user.addProperty("clientId", clientId);
            user.add("fundAccount", JsonNull.INSTANCE);
            user.add("cryptoFundAccount", JsonNull.INSTANCE);
            for (JsonObject account : accounts(user)) {
                String key = isCrypto(account) ? "cryptoFundAccount" : "fundAccount";
                if (!user.has(key) || user.get(key).isJsonNull()) {
                    user.add(key, account.get("fundAccount"));
                }
            }
            return userInfo(user);
        });
        server.route("user/api/modify-user-config/v1", request -> {
            JsonObject user = user(request);
            for (String key : new String[]{"languageHk", "lineColorHk", "quoteChartHk"}) {
                int value = request.body == null || !request.body.has(key) ? 0 : request.body.get(key).getAsInt();
                if (value < 0) {
                    throw new StandInServer.ApiException(400, "bad " + key);
                }
                if (value != 0) {
                    user.addProperty(key, value);
                }
            }
            return null;
        });
        server.route("user/api/grey-risk-status/v1", request -> {
            JsonObject user = user(request);
            user.addProperty("extendStatus", integer(user, "extendStatus") | 0x20);
            return null;
        });
        server.route("user/api/us-quote-statement/v1", request -> {
            JsonObject user = user(request);
            boolean confirm = "confirm".equals(request.param("status"));
            int status = integer(user, "extendStatus") & ~(confirm ? 0x400 : 0x2);
            user.addProperty("extendStatus", status | (confirm ? 0x2 : 0x400));
            return null;
        });
        server.route("user/api/bind-phone/v1", request -> {
            JsonObject user = user(request);
            String areaCode = request.param("areaCode");
            String phone = decrypt(request.param("phoneNumber"));
            if (string(user, "phoneNumber") != null) {
                throw new StandInServer.ApiException(409, "a phone number is already bound");
            }
            if (findByPhone(areaCode, phone) != null) {
                throw new StandInServer.ApiException(409, "the phone number belongs to another account");
            }
            checkCaptcha(phoneKey(areaCode, phone, intParam(request, "type")), request.param("captcha"));
            user.addProperty("areaCode", areaCode);
            user.addProperty("phoneNumber", phone);
            return null;
        });
        server.route("user/api/bind-invite-relation/v1", request -> {
            JsonObject user = user(request);
            if (!request.param("uuid").equals(String.valueOf(uuid(user)))) {
                throw new StandInServer.ApiException(403, "the invitee is not the signed-in user");
            }
            JsonObject parent;
            try {
                parent = findByUuid(Long.parseLong(request.param("parentUuid").trim()));
            } catch (NumberFormatException e) {
                parent = null;
            }
            if (parent == null || parent == user) {
                throw new StandInServer.ApiException(404, "invalid invitation code");
            }
            if (user.has("parentUuid")) {
                throw new StandInServer.ApiException(409, "an inviter is already bound");
            }
            user.addProperty("parentUuid", uuid(parent));
            return null;
        });
        server.route("user/api/identify-type/v1", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("identifyType", integer(user(request), "idType"));
            return data;
        });
        server.route("user/api/verify-identify-id/v1", request -> {
            Session session = session(request);
            JsonObject user = findByUuid(session.uuid);
            if (!normalizeId(request.param("identifyId")).equals(normalizeId(string(user, "idNumber")))) {
                throw new StandInServer.ApiException(400, "the ID number does not match");
            }
            session.identityVerified = true;
            return null;
        });

        // ---- captchas ----
        server.route("user/api/send-phone-captcha/v1", request -> sendCaptcha(
                phoneKey(request.param("areaCode"), decrypt(request.param("phoneNumber")), intParam(request, "type"))));
        server.route("user/api/send-phone-captcha-ticket/v1", request -> {
            request.param("ticket");
            request.param("randStr");
            return sendCaptcha(
                    phoneKey(request.param("areaCode"), decrypt(request.param("phoneNumber")), intParam(request, "type")));
        });
        server.route("user/api/send-captcha-with-token/v1", request -> {
            JsonObject user = user(request);
            if (string(user, "phoneNumber") == null) {
                throw new StandInServer.ApiException(400, "no phone number bound");
            }
            int type = intParam(request, "type");
            return sendCaptcha(phoneKey(string(user, "areaCode"), string(user, "phoneNumber"), type));
        });
        server.route("user/api/verify-captcha/v1", request -> {
            JsonObject user = user(request);
            checkCaptcha(phoneKey(string(user, "areaCode"), string(user, "phoneNumber"), intParam(request, "type")),
                    request.param("captcha"));
            session(request).checkedCaptchas.put(intParam(request, "type"), request.param("captcha").trim());
            return new JsonObject();
        });
        server.route("user/api/send-email-captcha/v1", request ->
                sendCaptcha(emailKey(request.param("email"), intParam(request, "type"))));
        server.route("user/api/send-selected-email-captcha/v1", request -> {
            String clientId = request.param("clientId");
            String email = request.param("email");
            JsonObject owner = null;
            for (JsonObject user : users()) {
                if (hasClient(user, clientId)) {
                    owner = user;
                }
            }
            if (owner == null || !email.equalsIgnoreCase(string(owner, "email"))) {
                throw new StandInServer.ApiException(CODE_NO_USER, "the email is not the one of client " + clientId);
            }
            return sendCaptcha(emailKey(email, intParam(request, "type")));
        });

        // ---- trade password and trade login ----
        server.route("user/api/trade-login/v1", request -> tradeLogin(request));
        server.route("user/api/trade-login-2fa/v1", request -> tradeLogin(request));
        server.route("user/api/trade-token/v1", request -> tradeLogin(request));
        server.route("user/api/verify-trade-password/v1", request -> {
            checkTradePassword(user(request), request.param("password"));
            return null;
        });
        server.route("user/api/set-trade-password/v1", request -> {
            Session session = session(request);
            JsonObject user = findByUuid(session.uuid);
            String password = decrypt(request.param("appTraderPwd"));
            if (!password.matches("\\d{6}")) {
                throw new StandInServer.ApiException(400, "the trade password must be 6 digits");
            }
            if (string(user, "tradePassword") != null && !session.identityVerified) {
                throw new StandInServer.ApiException(403, "verify your identity before resetting the trade password");
            }
            user.addProperty("tradePassword", password);
            wrongTradePwd.remove(uuid(user));
            session.identityVerified = false;
            return null;
        });
        server.route("user/api/trade-logout/v1", request -> {
            session(request).tradeToken = null;
            return null;
        });
        server.route("user/api/verify-fund-account/v1", request -> {
            JsonObject user = user(request);
            if (findAccount(user, request.param("fundAccount"), false) == null) {
                throw new StandInServer.ApiException(404, "no such fund account for this user");
            }
            checkTradePassword(user, request.param("password"));
            return null;
        });
        server.route("user/api/switch-trade-account/v1", request -> {
            JsonObject user = user(request);
            JsonObject account = findAccount(user, request.param("fundAccount"), true);
            if (account == null || isCrypto(account) || "D".equals(string(account, "fundAccountStatus"))) {
                throw new StandInServer.ApiException(404, "this fund account cannot be used");
            }
            if (!account.has("authStatus") || !account.get("authStatus").getAsBoolean()) {
                checkTradePassword(user, request.param("password"));
            }
            user.add("fundAccount", account.get("fundAccount"));
            return userInfo(user);
        });
        server.route("user/api/switch-crypto-account/v1", request -> {
            JsonObject user = user(request);
            JsonObject account = findAccount(user, request.param("fundAccount"), true);
            if (account == null || !isCrypto(account)) {
                throw new StandInServer.ApiException(404, "no such crypto account");
            }
            user.add("cryptoFundAccount", account.get("fundAccount"));
            return userInfo(user);
        });

        server.route("user/api/bmp-quote-token/v1", request -> {
            String token = "bmp_" + UUID.randomUUID().toString().replace("-", "");
            bmpTokens.add(token);
            JsonObject data = new JsonObject();
            data.addProperty("userQuotaInfo", token);
            return data;
        });
        server.route("user/api/unused-quote-coupon/v1", request -> {
            String access = request.param("access");
            boolean has = false;
            JsonObject user = optionalUser(request);
            if (user != null && user.has("quoteCoupons")) {
                for (JsonElement coupon : user.getAsJsonArray("quoteCoupons")) {
                    JsonObject c = coupon.getAsJsonObject();
                    has |= access.equals(string(c, "access")) && integer(c, "status") == 0;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("quoteCoupon", has);
            return data;
        });
        server.route("strategy/api/merge-subscribe-strategy/v1", request -> {
            JsonObject user = user(request);
            String clientId = request.param("clientId");
            if (!hasClient(user, clientId)) {
                throw new StandInServer.ApiException(404, "no client " + clientId + " for this user");
            }
            JsonObject byClient = user.has("clientStrategies") ? user.getAsJsonObject("clientStrategies") : new JsonObject();
            user.add("clientStrategies", byClient);
            JsonArray target = byClient.has(clientId) ? byClient.getAsJsonArray(clientId) : new JsonArray();
            byClient.add(clientId, target);
            int merged = 0;
            if (user.has("strategies")) {
                for (JsonElement strategy : user.getAsJsonArray("strategies")) {
                    if (!target.contains(strategy)) {
                        target.add(strategy);
                        merged++;
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("merged", merged);
            return data;
        });

        // ---- messages ----
        server.route("user/api/note-message/v1", request -> {
            String reader = reader(request);
            String pageUrl = request.param("pageUrl");
            JsonArray list = new JsonArray();
            for (JsonObject message : messagesFor(reader)) {
                if (pageUrl.equals(string(message, "pageUrl"))) {
                    JsonObject item = message.deepCopy();
                    item.remove("pageUrl");
                    item.remove("uuid");
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("messageList", list);
            return data;
        });
        server.route("user/api/mark-message/v1", request -> {
            String msgId = request.param("msgId");
            boolean known = false;
            for (JsonElement message : server.data("users").getAsJsonArray("messages")) {
                known |= msgId.equals(string(message.getAsJsonObject(), "msgId"));
            }
            if (!known) {
                throw new StandInServer.ApiException(404, "no message " + msgId);
            }
            readMessages.computeIfAbsent(reader(request), r -> ConcurrentHashMap.newKeySet()).add(msgId);
            return null;
        });
        server.route("user/api/unread-message-count/v1", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("unreadCount", messagesFor(reader(request)).size());
            return data;
        });

        addLoginScreens();
        addAccountCalls();

        // ---- test-only paths ----
        server.route("stand-in/test/quote-permission", request -> {
            JsonObject user = findByUuid(Long.parseLong(request.param("uuid")));
            if (user == null) {
                throw new StandInServer.ApiException(CODE_NO_USER, "no such user");
            }
            user.getAsJsonObject("quotePermissions").addProperty(request.param("market"), intParam(request, "level"));
            return userInfo(user);
        });
        server.route("stand-in/test/expire-token", request -> {
            Session session = sessions.get(request.param("token"));
            if (session == null) {
                throw new StandInServer.ApiException(404, "no such token");
            }
            session.expiresAt = System.currentTimeMillis() - 1;
            return null;
        });
    }

    // ---- login screens ----

    private void addLoginScreens() {
        server.route("user/api/check-phone/v1", request -> {
            String areaCode = request.param("areaCode");
            String phone = decrypt(request.param("phoneNumber"));
            String device = device(request);
            JsonObject data = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject user : users()) {
                if (areaCode.equals(string(user, "areaCode")) && phone.equals(string(user, "phoneNumber"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("userType", user.has("org") && user.get("org").getAsBoolean() ? 1 : 0);
                    item.addProperty("isPasswordSet", string(user, "loginPassword") != null);
                    item.addProperty("isNewDevice", !knownDevice(user, device));
                    item.addProperty("isRegistered", true);
                    list.add(item);
                    if (user.has("brokerId")) {
                        data.add("brokerId", user.get("brokerId"));
                    }
                }
            }
            data.add("list", list);
            return data;
        });
        server.route("user/api/login-by-sms/v1", request -> {
            String areaCode = request.param("areaCode");
            String phone = decrypt(request.param("phoneNumber"));
            int type = intParam(request, "type");
            if (type != 3 && type != 9) {
                throw new StandInServer.ApiException(400, "bad type");
            }
            checkCaptcha(phoneKey(areaCode, phone, type), request.param("captcha"));
            JsonObject user = findByPhone(areaCode, phone);
            if (user == null) {
                boolean register = request.body != null && request.body.has("register") && request.body.get("register").getAsBoolean();
                if (!register) {
                    throw new StandInServer.ApiException(CODE_NO_USER, "no user with this phone number");
                }
                user = register(request, areaCode, phone);
            }
            return loginFrom(request, user, 2);
        });
        server.route("user/api/login-by-password/v1", request -> {
            JsonObject user = checkLoginPassword(request);
            if (string(user, "otpType") != null) {
                JsonObject factor = new JsonObject();
                factor.add("otpType", user.get("otpType"));
                throw new StandInServer.ApiException(CODE_NEED_2FA, "second verification needed", factor);
            }
            return loginFrom(request, user, 1);
        });
        server.route("user/api/login-2fa/v1", request -> {
            JsonObject user = checkLoginPassword(request);
            String code = request.param("code");
            boolean byClient = request.body != null && request.body.has("clientId");
            boolean passed;
            if ("tokenPwd".equals(request.param("otpType"))) {
                String tokenPassword = string(user, "tokenPassword");
                passed = tokenPassword != null && tokenPassword.equals(byClient ? code : PasswordDecryptor.decrypt(code));
            } else {
                passed = string(user, "tokenSecret") != null && tokenCode(user).equals(code.trim());
            }
            if (!passed) {
                throw new StandInServer.ApiException(CODE_WRONG_LOGIN, "wrong token code or token password");
            }
            return loginFrom(request, user, 1);
        });
        server.route("stand-in/test/token-code", request -> {
            JsonObject user = findByUuid(Long.parseLong(request.param("uuid")));
            if (user == null || string(user, "tokenSecret") == null) {
                throw new StandInServer.ApiException(404, "no token for this user");
            }
            JsonObject data = new JsonObject();
            data.addProperty("code", tokenCode(user));
            return data;
        });
    }

    /** The user of the phone (or client) and encrypted login password of the request, or 300201. */
    private JsonObject checkLoginPassword(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject user = null;
        if (request.body != null && request.body.has("clientId")) {
            for (JsonObject candidate : users()) {
                if (hasClient(candidate, request.param("clientId"))) {
                    user = candidate;
                }
            }
        } else {
            user = findByPhone(request.param("areaCode"), decrypt(request.param("phoneNumber")));
        }
        String password = PasswordDecryptor.decrypt(request.param("password"));
        if (user == null || password == null || !password.equals(string(user, "loginPassword"))) {
            throw new StandInServer.ApiException(CODE_WRONG_LOGIN, "wrong phone number or password");
        }
        return user;
    }

    /** The token app's code of the user now: six digits from its secret and the 30 s step. */
    private static String tokenCode(JsonObject user) {
        long step = System.currentTimeMillis() / TOKEN_STEP;
        int hash = (string(user, "tokenSecret") + ":" + step).hashCode();
        return String.format(Locale.ROOT, "%06d", Math.floorMod(hash, 1_000_000));
    }

    /** A new personal account for the phone; the privacy consents must be given. */
    private JsonObject register(StandInServer.Request request, String areaCode, String phone) throws StandInServer.ApiException {
        JsonObject privacy = request.body.has("privacy") && request.body.get("privacy").isJsonObject()
                ? request.body.getAsJsonObject("privacy") : new JsonObject();
        if (privacy.size() == 0) {
            throw new StandInServer.ApiException(400, "the privacy policy must be agreed to");
        }
        long uuid = 10_000_001L;
        for (JsonObject user : users()) {
            uuid = Math.max(uuid, uuid(user) + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("uuid", uuid);
        user.addProperty("areaCode", areaCode);
        user.addProperty("phoneNumber", phone);
        user.addProperty("nickname", "User" + phone.substring(Math.max(0, phone.length() - 4)));
        user.addProperty("authMode", "user");
        user.add("privacy", privacy);
        user.add("clients", new JsonArray());
        user.add("fundAccounts", new JsonArray());
        JsonObject levels = new JsonObject();
        for (String market : new String[]{"hk", "us", "hs", "uso", "usIndex"}) {
            levels.addProperty(market, 0);
        }
        user.add("quotePermissions", levels);
        user.add("quoteCoupons", new JsonArray());
        server.data("users").getAsJsonArray("users").add(user);
        return user;
    }

    private static String device(StandInServer.Request request) {
        String agent = request.header("User-Agent");
        return (agent == null ? "unknown device" : agent) + " " + request.remoteAddress;
    }

    private static boolean knownDevice(JsonObject user, String device) {
        if (user.has("loginLog")) {
            for (JsonElement entry : user.getAsJsonArray("loginLog")) {
                if (device.equals(string(entry.getAsJsonObject(), "device"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs the user in from the request's device and adds it to the user's history. */
    private JsonObject loginFrom(StandInServer.Request request, JsonObject user, int loginMode) {
        JsonObject data = login(user, loginMode);
        Session session = sessions.get(data.get("token").getAsString());
        session.deviceName = request.header("User-Agent") == null ? "unknown device" : request.header("User-Agent");
        session.loginTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date());
        JsonObject entry = new JsonObject();
        entry.addProperty("deviceName", session.deviceName);
        entry.addProperty("ip", request.remoteAddress);
        entry.addProperty("device", device(request));
        entry.addProperty("createTime", session.loginTime);
        if (!user.has("loginLog")) {
            user.add("loginLog", new JsonArray());
        }
        user.getAsJsonArray("loginLog").add(entry);
        return data;
    }

    // ---- account and security, starred news ----

    private void addAccountCalls() {
        server.route("user/api/login-devices/v1", request -> {
            JsonObject user = user(request);
            String own = request.header(StandInServer.AUTH_HEADER);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Session> entry : sessions.entrySet()) {
                Session session = entry.getValue();
                if (session.uuid == uuid(user) && System.currentTimeMillis() <= session.expiresAt) {
                    JsonObject item = new JsonObject();
                    item.addProperty("deviceName", session.deviceName == null ? "unknown device" : session.deviceName);
                    item.addProperty("createTime", session.loginTime);
                    item.addProperty("current", entry.getKey().equals(own));
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("tokenRespVOList", list);
            data.addProperty("maxLoginCount", user.has("maxLoginCount") ? integer(user, "maxLoginCount") : MAX_LOGIN_COUNT);
            return data;
        });
        server.route("user/api/login-log/v1", request -> {
            JsonObject user = user(request);
            String date = request.query.getOrDefault("date", "");
            JsonArray list = new JsonArray();
            if (user.has("loginLog")) {
                for (JsonElement element : user.getAsJsonArray("loginLog")) {
                    JsonObject entry = element.getAsJsonObject().deepCopy();
                    String time = string(entry, "createTime");
                    if (date.isEmpty() || (time != null && time.startsWith(date))) {
                        entry.remove("device");
                        list.add(entry);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.route("user/api/update-base-user-info/v1", request -> {
            JsonObject user = user(request);
            String nickname = request.param("nickname").trim();
            int weight = 0;
            for (char c : nickname.toCharArray()) {
                boolean cjk = c >= 0x4e00 && c <= 0x9fa5;
                if (!cjk && !Character.isLetterOrDigit(c)) {
                    throw new StandInServer.ApiException(CODE_NICKNAME_FORMAT, "only letters, digits and Chinese characters");
                }
                weight += cjk ? 2 : 1;
            }
            if (weight > 20) {
                throw new StandInServer.ApiException(CODE_NICKNAME_LENGTH, "the nickname is too long");
            }
            user.addProperty("nickname", nickname);
            return null;
        });
        server.route("user/api/unregister/v1", request -> {
            JsonObject user = user(request);
            if (!accounts(user).isEmpty()) {
                throw new StandInServer.ApiException(403, "a fund account is bound to this account, it cannot be deregistered");
            }
            server.data("users").getAsJsonArray("users").remove(user);
            sessions.values().removeIf(session -> session.uuid == uuid(user));
            return null;
        });
        server.route("user/api/bind-user-id/v1", request -> {
            JsonObject user = user(request);
            String password = PasswordDecryptor.decrypt(request.param("password"));
            if (!request.param("loginId").equals(string(user, "loginUserId")) || password == null
                    || !password.equals(string(user, "loginPassword"))) {
                throw new StandInServer.ApiException(CODE_WRONG_LOGIN, "wrong user id or password");
            }
            return null;
        });
        server.route("user/api/reset-fund-password-email/v1", request -> {
            JsonObject user = user(request);
            if (string(user, "email") == null) {
                throw new StandInServer.ApiException(400, "no email bound");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("to", string(user, "email"));
            mail.addProperty("subject", "Reset your fund account password");
            mails.add(mail);
            return null;
        });
        server.route("stand-in/test/mails", request -> {
            JsonArray list = new JsonArray();
            mails.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("mails", list);
            return data;
        });
        server.route("user/api/reset-trade-password/v1", request -> {
            Session session = session(request);
            JsonObject user = findByUuid(session.uuid);
            String password = decrypt(request.param("appTraderPwd"));
            if (!password.matches("\\d{6}")) {
                throw new StandInServer.ApiException(400, "the trade password must be 6 digits");
            }
            String checked = session.checkedCaptchas.get(CAPTCHA_TYPE_RESET_TRADE_PWD);
            if (!session.identityVerified || checked == null || !checked.equals(request.param("captcha").trim())) {
                throw new StandInServer.ApiException(403, "verify your identity and phone before resetting the trade password");
            }
            user.addProperty("tradePassword", password);
            wrongTradePwd.remove(uuid(user));
            session.identityVerified = false;
            session.checkedCaptchas.remove(CAPTCHA_TYPE_RESET_TRADE_PWD);
            return null;
        });
        server.route("news/api/star-news-list/v1", request -> {
            JsonObject user = user(request);
            int pageSize = intParam(request, "pageSize");
            int offset = request.query.containsKey("offset") ? intParam(request, "offset") : 0;
            JsonArray stars = user.has("starNews") ? user.getAsJsonArray("starNews") : new JsonArray();
            JsonArray list = new JsonArray();
            for (int i = stars.size() - 1 - offset; i >= 0 && list.size() < pageSize; i--) {
                JsonObject news = server.news.find(stars.get(i).getAsString());
                if (news != null) {
                    list.add(news);
                }
            }
            JsonObject data = new JsonObject();
            data.add("starNewsList", list);
            return data;
        });
        server.route("news/api/star-news/v1", request -> {
            JsonObject user = user(request);
            boolean star = request.body != null && request.body.has("star") && request.body.get("star").getAsBoolean();
            if (!user.has("starNews")) {
                user.add("starNews", new JsonArray());
            }
            JsonArray stars = user.getAsJsonArray("starNews");
            for (String id : request.param("newsIds").split("\\|")) {
                if (server.news.find(id) == null) {
                    throw new StandInServer.ApiException(404, "no news " + id);
                }
                JsonElement element = new com.google.gson.JsonPrimitive(id);
                stars.remove(element);
                if (star) {
                    stars.add(element);
                }
            }
            return null;
        });
    }

    // ---- users ----

    private Iterable<JsonObject> users() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data("users").getAsJsonArray("users")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private JsonObject findByPhone(String areaCode, String phone) {
        for (JsonObject user : users()) {
            if (areaCode.equals(string(user, "areaCode")) && phone.equals(string(user, "phoneNumber"))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findByUuid(long uuid) {
        for (JsonObject user : users()) {
            if (uuid(user) == uuid) {
                return user;
            }
        }
        return null;
    }

    private static long uuid(JsonObject user) {
        return user.get("uuid").getAsLong();
    }

    private static boolean hasClient(JsonObject user, String clientId) {
        for (JsonElement client : user.getAsJsonArray("clients")) {
            if (clientId.equals(string(client.getAsJsonObject(), "clientId"))) {
                return true;
            }
        }
        return false;
    }

    /** The fund accounts of the user's current client. */
    private static List<JsonObject> accounts(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        String clientId = string(user, "clientId");
        for (JsonElement element : user.getAsJsonArray("fundAccounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("clientId").getAsString().equals(clientId)) {
                list.add(account);
            }
        }
        return list;
    }

    /** A fund account of the user: of the current client only, or of any of its clients. */
    private static JsonObject findAccount(JsonObject user, String fundAccount, boolean currentClient) {
        Iterable<JsonElement> all = user.getAsJsonArray("fundAccounts");
        for (JsonElement element : all) {
            JsonObject account = element.getAsJsonObject();
            if (fundAccount.equals(string(account, "fundAccount"))
                    && (!currentClient || account.get("clientId").getAsString().equals(string(user, "clientId")))) {
                return account;
            }
        }
        return null;
    }

    private static boolean isCrypto(JsonObject account) {
        return "G".equalsIgnoreCase(string(account, "accountType"));
    }

    /** The UserInfoResponse JSON of a user. */
    private static JsonObject userInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"uuid", "nickname", "email", "areaCode", "phoneNumber", "authMode", "loginUserId",
                "clientId", "fundAccount", "cryptoFundAccount"}) {
            if (user.has(key)) {
                info.add(key, user.get(key));
            }
        }
        info.addProperty("avatar", "");
        info.addProperty("userAutograph", "");
        info.addProperty("org", user.has("org") && user.get("org").getAsBoolean());
        info.add("userClientInfolist", user.get("clients"));
        info.addProperty("tradePassword", string(user, "tradePassword") != null);
        info.addProperty("loginPwdSet", string(user, "loginPassword") != null);
        info.addProperty("bindPhone", string(user, "phoneNumber") != null);
        boolean opened = user.getAsJsonArray("fundAccounts").size() > 0;
        List<JsonObject> accounts = accounts(user);
        info.addProperty("openedAccount", opened);
        info.addProperty("hasBindFundAccount", !accounts.isEmpty());
        info.addProperty("jumpOpenAccount", !opened);
        info.addProperty("proUser", false);
        info.addProperty("authStatus", opened);
        info.addProperty("extendStatus", integer(user, "extendStatus"));
        JsonArray list = new JsonArray();
        for (JsonObject account : accounts) {
            JsonObject item = account.deepCopy();
            item.remove("clientId");
            list.add(item);
        }
        info.add("accountStatusInfoList", list);
        JsonObject levels = user.getAsJsonObject("quotePermissions");
        info.addProperty("hkQuotePermission", integer(levels, "hk"));
        info.addProperty("usQuotePermission", integer(levels, "us"));
        info.addProperty("hsQuotePermission", integer(levels, "hs"));
        info.addProperty("usoQuotePermission", integer(levels, "uso"));
        info.addProperty("usIndexQuotePermission", integer(levels, "usIndex"));
        info.addProperty("highestUSIndexQuotePermission", integer(levels, "usIndex"));
        info.addProperty("allUSQuoteAccess", integer(levels, "us") >= 2 && integer(levels, "uso") >= 2 && integer(levels, "usIndex") >= 2);
        JsonArray kickOut = new JsonArray();
        JsonObject expiry = user.getAsJsonObject("quoteExpiry");
        for (String market : expiry == null ? new HashSet<String>() : expiry.keySet()) {
            if (java.time.LocalDate.parse(expiry.get(market).getAsString()).isBefore(java.time.LocalDate.now())) {
                kickOut.add(market);
            }
        }
        info.add("kickOutMarkets", kickOut);
        return info;
    }

    // ---- sessions ----

    private String newToken() {
        return "tk_" + UUID.randomUUID().toString().replace("-", "");
    }

    private JsonObject login(JsonObject user, int loginMode) {
        Session session = new Session(uuid(user));
        String token = newToken();
        sessions.put(token, session);
        return loginResponse(user, token, session.expiresAt, loginMode);
    }

    /** The LoginResponse JSON of a user with the given token. */
    private static JsonObject loginResponse(JsonObject user, String token, long expiration, int loginMode) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("expiration", expiration);
        data.add("uuid", user.get("uuid"));
        data.add("clientId", user.has("clientId") ? user.get("clientId") : JsonNull.INSTANCE);
        data.add("userClientInfolist", user.get("clients"));
        data.add("loginInputAccount", user.get("phoneNumber"));
        data.addProperty("loginMode", loginMode);
        data.add("areaCode", user.get("areaCode"));
        data.add("phoneNumber", user.get("phoneNumber"));
        data.addProperty("languageHk", integer(user, "languageHk"));
        data.addProperty("lineColorHk", integer(user, "lineColorHk"));
        data.addProperty("quoteChartHk", integer(user, "quoteChartHk"));
        return data;
    }

    /** The uuid of the caller's live login, or 401. */
    long signedInUuid(StandInServer.Request request) throws StandInServer.ApiException {
        return session(request).uuid;
    }

    /** The caller's live login, or 401. */
    /** Whether the caller's login has given the trade password (a trade login), for calls that need it. */
    boolean hasTradeLogin(StandInServer.Request request) throws StandInServer.ApiException {
        return session(request).tradeToken != null;
    }

    private Session session(StandInServer.Request request) throws StandInServer.ApiException {
        String token = request.header(StandInServer.AUTH_HEADER);
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new StandInServer.ApiException(CODE_UNAUTHORIZED, "not logged in");
        }
        if (System.currentTimeMillis() > session.expiresAt) {
            throw new StandInServer.ApiException(CODE_UNAUTHORIZED, "login expired");
        }
        return session;
    }

    /** The signed-in user; 401 without a valid login. */
    JsonObject user(StandInServer.Request request) throws StandInServer.ApiException {
        return findByUuid(session(request).uuid);
    }

    /** The signed-in user, or null for a guest (no token); a bad token is still 401. */
    JsonObject optionalUser(StandInServer.Request request) throws StandInServer.ApiException {
        return request.header(StandInServer.AUTH_HEADER) == null ? null : user(request);
    }

    /** Whose read marks apply: the signed-in user's, or the guests'. */
    private String reader(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject user = optionalUser(request);
        return user == null ? GUEST_READER : String.valueOf(uuid(user));
    }

    /** The unread messages a reader sees: those for everyone and those for the reader's user. */
    private List<JsonObject> messagesFor(String reader) {
        Set<String> read = readMessages.getOrDefault(reader, new HashSet<>());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.data("users").getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            boolean forReader = !message.has("uuid") || message.get("uuid").getAsString().equals(reader);
            if (forReader && !read.contains(string(message, "msgId"))) {
                list.add(message);
            }
        }
        return list;
    }

    // ---- trade password ----

    private JsonObject tradeLogin(StandInServer.Request request) throws StandInServer.ApiException {
        Session session = session(request);
        JsonObject user = findByUuid(session.uuid);
        checkTradePassword(user, request.param("password"));
        session.tradeToken = "tt_" + UUID.randomUUID().toString().replace("-", "");
        return loginResponse(user, session.tradeToken, System.currentTimeMillis() + TRADE_TOKEN_TTL, 0);
    }

    /** Compares the encrypted password with the user's trade password and counts wrong tries. */
    private void checkTradePassword(JsonObject user, String encrypted) throws StandInServer.ApiException {
        String tradePassword = string(user, "tradePassword");
        if (tradePassword == null) {
            throw new StandInServer.ApiException(CODE_NO_TRADE_PWD, "no trade password set");
        }
        long uuid = uuid(user);
        int wrong = wrongTradePwd.getOrDefault(uuid, 0);
        if (wrong >= TRADE_PWD_ATTEMPTS) {
            throw new StandInServer.ApiException(CODE_TRADE_PWD_LOCKED, "the trade password is locked, reset it");
        }
        if (!tradePassword.equals(PasswordDecryptor.decrypt(encrypted))) {
            wrongTradePwd.put(uuid, ++wrong);
            if (wrong >= TRADE_PWD_ATTEMPTS) {
                throw new StandInServer.ApiException(CODE_TRADE_PWD_LOCKED, "the trade password is locked, reset it");
            }
            throw new StandInServer.ApiException(CODE_TRADE_PWD_WRONG,
                    "wrong trade password, " + (TRADE_PWD_ATTEMPTS - wrong) + " attempts left");
        }
        wrongTradePwd.remove(uuid);
    }

    // ---- captchas ----

    private static String phoneKey(String areaCode, String phone, int type) {
        return "phone:" + areaCode + "-" + phone + ":" + type;
    }

    private static String emailKey(String email, int type) throws StandInServer.ApiException {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new StandInServer.ApiException(400, "bad email address");
        }
        return "email:" + email.toLowerCase(Locale.ROOT) + ":" + type;
    }

    /** Makes and keeps a 6-digit code for the key; the code is in the answer outside release mode. */
    private JsonObject sendCaptcha(String key) throws StandInServer.ApiException {
        long now = System.currentTimeMillis();
        Captcha last = captchas.get(key);
        if (last != null && now - last.sentAt < CAPTCHA_INTERVAL) {
            throw new StandInServer.ApiException(CODE_CAPTCHA_TOO_OFTEN,
                    "requested too often, try again in " + ((CAPTCHA_INTERVAL - (now - last.sentAt)) / 1000 + 1) + " s");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        captchas.put(key, new Captcha(code, now));
        JsonObject data = new JsonObject();
        if (!Boolean.getBoolean("stock.server.release")) {
            data.addProperty("captcha", code);
        }
        return data;
    }

    /** Checks and uses up the code kept for the key. */
    private void checkCaptcha(String key, String code) throws StandInServer.ApiException {
        Captcha kept = captchas.get(key);
        if (kept == null || System.currentTimeMillis() - kept.sentAt > CAPTCHA_TTL || !kept.code.equals(code.trim())) {
            throw new StandInServer.ApiException(CODE_CAPTCHA_WRONG, "wrong or expired verification code");
        }
        captchas.remove(key);
    }

    // ---- values ----

    private static String decrypt(String encrypted) throws StandInServer.ApiException {
        String plain = PasswordDecryptor.decrypt(encrypted);
        if (plain == null) {
            throw new StandInServer.ApiException(400, "value not encrypted with the app's key");
        }
        return plain;
    }

    private static int intParam(StandInServer.Request request, String name) throws StandInServer.ApiException {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            throw new StandInServer.ApiException(400, "bad " + name);
        }
    }

    private static String normalizeId(String id) {
        return id == null ? "" : id.replaceAll("[\\s()-]", "").toUpperCase(Locale.ROOT);
    }

    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    private static int integer(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : 0;
    }
}
