package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * News calls of the stand-in: the 7x24 news flash by market, the recommendation feed of each tab,
 * a news item by id (with its text), "not interested" feedback and the report of the news a feed
 * showed. Seed data: data/news.json (flashes, feed and the other news, e.g. the starred).
 * <p>
 * Rules: a flash page holds the flashes of the asked market ("a" = the A-share markets sz and sh)
 * that are among the build's markets, published at or before requestTime (seconds), newest first,
 * pageSize from offset; its offset is the next page's. A feed page holds the tab's news, newest
 * first, after the cursor (lastPublishTime, lastNewsId), 10 at most; language 1 gives the
 * traditional-Chinese titles where the seed has them. A news item the caller (the signed-in user,
 * or the guests) gave feedback on leaves that caller's flash list and feeds. Test path
 * stand-in/test/news-state: the feedback and the report counts.
 */
class NewsApi {

    static final int FEED_PAGE = 10;
    private static final String GUEST = "guest";

    private final StandInServer server;
    /** Caller -> news ids the caller is not interested in. */
    private final Map<String, Set<String>> disliked = new ConcurrentHashMap<>();
    /** News id -> the reasons given, in order. */
    private final Map<String, List<String>> reasons = new ConcurrentHashMap<>();
    /** News id -> times reported as shown. */
    private final Map<String, Integer> shown = new ConcurrentHashMap<>();

    NewsApi(StandInServer server) {
        this.server = server;
        server.route("news/api/news-flash-list/v1", this::flashList);
        server.route("news/api/recommend-news/v1", this::feed);
        server.route("news/api/news-detail/v1", request -> {
            JsonObject news = find(request.param("newsId"));
            if (news == null) {
                throw new StandInServer.ApiException(404, "no news " + request.param("newsId"));
            }
            return news;
        });
        server.route("news/api/news-feedback/v1", request -> {
            String newsId = request.param("newsId");
            if (find(newsId) == null) {
                throw new StandInServer.ApiException(404, "no news " + newsId);
            }
            JsonArray given = request.body != null && request.body.has("reasons") ? request.body.getAsJsonArray("reasons") : new JsonArray();
            if (given.size() == 0) {
                throw new StandInServer.ApiException(400, "missing reasons");
            }
            disliked.computeIfAbsent(caller(request), c -> ConcurrentHashMap.newKeySet()).add(newsId);
            List<String> list = reasons.computeIfAbsent(newsId, id -> new ArrayList<>());
            for (JsonElement reason : given) {
                list.add(reason.getAsString());
            }
            return null;
        });
        server.route("news/api/news-exposure/v1", request -> {
            JsonArray items = request.body == null || !request.body.has("items") ? new JsonArray() : request.body.getAsJsonArray("items");
            for (JsonElement item : items) {
                String newsId = item.getAsJsonObject().get("newsId").getAsString();
                if (find(newsId) == null) {
                    throw new StandInServer.ApiException(404, "no news " + newsId);
                }
                shown.merge(newsId, 1, Integer::sum);
            }
            return null;
        });
        server.route("stand-in/test/news-state", request -> {
            JsonObject data = new JsonObject();
            data.add("reasons", StandInServer.GSON.toJsonTree(reasons));
            data.add("shown", StandInServer.GSON.toJsonTree(shown));
            return data;
        });
    }

    private String caller(StandInServer.Request request) throws StandInServer.ApiException {
        JsonObject user = server.users.optionalUser(request);
        return user == null ? GUEST : user.get("uuid").getAsString();
    }

    private JsonObject news() {
        return server.data("news");
    }

    JsonObject find(String newsId) {
        for (String list : new String[]{"flash", "feed", "news"}) {
            for (JsonElement e : news().getAsJsonArray(list)) {
                if (newsId.equals(e.getAsJsonObject().get("newsId").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static int intOf(StandInServer.Request request, String name, int def) {
        String value = request.query.get(name);
        return value == null || value.isEmpty() ? def : Integer.parseInt(value);
    }

    private static long longOf(StandInServer.Request request, String name, long def) {
        String value = request.query.get(name);
        return value == null || value.isEmpty() ? def : Long.parseLong(value);
    }

    private static Set<String> marketsOf(String market) {
        return "a".equals(market) ? new HashSet<>(Arrays.asList("sz", "sh")) : new HashSet<>(Arrays.asList(market));
    }

    private Object flashList(StandInServer.Request request) throws StandInServer.ApiException {
        String market = request.param("market");
        Set<String> wanted = marketsOf(market);
        String marketsParam = request.query.get("markets");
        Set<String> built = marketsParam == null || marketsParam.isEmpty() ? null : new HashSet<>(Arrays.asList(marketsParam.split(",")));
        long until = longOf(request, "requestTime", Long.MAX_VALUE / 1000) * 1000L;
        int offset = Math.max(0, intOf(request, "offset", 0));
        int pageSize = Math.max(1, intOf(request, "pageSize", 30));
        Set<String> skip = disliked.getOrDefault(caller(request), new HashSet<>());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : news().getAsJsonArray("flash")) {
            JsonObject flash = e.getAsJsonObject();
            String flashMarket = flash.get("market").getAsString();
            if (wanted.contains(flashMarket) && (built == null || built.contains(flashMarket))
                    && flash.get("publishTime").getAsLong() <= until && !skip.contains(flash.get("newsId").getAsString())) {
                list.add(flash);
            }
        }
        list.sort(Comparator.comparingLong((JsonObject f) -> f.get("publishTime").getAsLong()).reversed());
        JsonArray page = new JsonArray();
        for (int i = offset; i < list.size() && page.size() < pageSize; i++) {
            JsonObject flash = list.get(i).deepCopy();
            flash.remove("market");
            page.add(flash);
        }
        JsonObject data = new JsonObject();
        data.add("newsFlashList", page);
        data.addProperty("offset", offset + page.size());
        return data;
    }

    private Object feed(StandInServer.Request request) throws StandInServer.ApiException {
        int tabId = Integer.parseInt(request.param("tabId"));
        String lastId = request.query.get("lastNewsId");
        long lastTime = longOf(request, "lastPublishTime", 0);
        boolean zht = intOf(request, "language", 0) == 1;
        Set<String> skip = disliked.getOrDefault(caller(request), new HashSet<>());
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : news().getAsJsonArray("feed")) {
            JsonObject item = e.getAsJsonObject();
            boolean inTab = false;
            for (JsonElement tab : item.getAsJsonArray("tabs")) {
                inTab |= tab.getAsInt() == tabId;
            }
            if (inTab && !skip.contains(item.get("newsId").getAsString())) {
                list.add(item);
            }
        }
        Comparator<JsonObject> newestFirst = Comparator.comparingLong((JsonObject n) -> n.get("publishTime").getAsLong())
                .thenComparing(n -> n.get("newsId").getAsString()).reversed();
        list.sort(newestFirst);
        JsonArray page = new JsonArray();
        for (JsonObject item : list) {
            long time = item.get("publishTime").getAsLong();
            String id = item.get("newsId").getAsString();
            boolean after = lastId == null || lastId.isEmpty() || time < lastTime || (time == lastTime && id.compareTo(lastId) < 0);
            if (after && page.size() < FEED_PAGE) {
                JsonObject out = item.deepCopy();
                out.remove("tabs");
                if (out.has("titleZht")) {
                    if (zht) {
                        out.add("title", out.get("titleZht"));
                    }
                    out.remove("titleZht");
                }
                page.add(out);
            }
        }
        JsonObject data = new JsonObject();
        data.add("newsBeanList", page);
        return data;
    }
}
