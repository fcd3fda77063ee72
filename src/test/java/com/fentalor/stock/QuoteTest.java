/*
 * Runs the app's quote model end to end under Robolectric against an in-process StandInServer.
 * Each test's setUp starts a fresh server and points DomainManager's URL property at it, and
 * tearDown undoes both. Most tests send streams through the shared QuoteManager with requestStream
 * or beginWatchStream, block on the Rx result, and check values the server derives from its quote
 * data at the caller's permission level. The post helper calls server paths directly, outside the
 * app, to log in, raise a permission level or edit a saved watch list. The watch-list tests work
 * on the OptStockManager obtained from SingleManager.
 */
package com.fentalor.stock;

import com.yx.basic.DomainManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.basic.model.optstock.utils.OptSortUtil;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.conduct.http.api.response.KLineResponse;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.KLineData;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;
import com.yx.quote.domainmodel.stream.MultipleRankStream;
import com.yx.quote.domainmodel.stream.OptionChainStream;
import com.yx.quote.domainmodel.stream.RealtimeStream;
import com.yx.quote.domainmodel.stream.StocksStream;
import com.yx.quote.domainmodel.stream.bean.RankInfo;

import com.fentalor.stock.utils.PasswordEncryptor;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The quote model against the stand-in's quote service (data/quotes.json), started
 * in-process on a free port; the caller is a guest, so quotes come at the free (delayed) level.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown, so tests share no
     * server state.
     */
    private StandInServer server;
    /**
     * Obtained when JUnit constructs the test instance, which happens before setUp sets the URL
     * property.
     */
    private final QuoteManager manager = QuoteModelHelper.getQuoteManager();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and url() then reports the base address with
        // that port.
        server = new StandInServer().start(0);
        // Set only after start, because url() carries the port the server actually bound.
        System.setProperty(DomainManager.URL_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        // Stops the server before clearing the property, reversing the order of setUp.
        server.stop();
        System.clearProperty(DomainManager.URL_PROPERTY);
    }

    /** A call to the stand-in made by the test itself, as the given login (or none). */
    private JsonObject post(String path, JsonObject body, String token) throws Exception {
        // The path is appended straight onto url() with no separator, so callers pass paths like
        // "user/api/login/v1" with no leading slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // With a null token no auth header is sent, so the server treats the call as coming from a
        // guest.
        if (token != null) {
            connection.setRequestProperty(StandInServer.AUTH_HEADER, token);
        }
        // Closing the stream finishes the request body before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws from getInputStream on an HTTP error status, so a failing call
        // fails the test instead of returning an error body.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Returns the whole envelope, and callers pick out its "data" member themselves.
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    /**
     * Stock.newStock returns null for ids it cannot split into market and code, as the last
     * assertions of the watch-list test show.
     */
    private static Stock stock(String id) {
        return Stock.newStock(id);
    }

    @Test
    public void realtimeRequestStreamEndToEnd() {
        // Asks realtime (2), but a guest holds the free level: the 16:00 point is 15 minutes
        // too new, so the last point seen is 15:30 at 406.
        RealtimeStream stream = manager.requestStream(
                QuoteManager.buildRealtimeStream(Arrays.asList(stock("hk00700"), stock("usAAPL")), 1, 2)).blockingGet();
        // The answer must come from a request, not from a push.
        assertTrue(stream.isSuccessed());
        assertTrue(stream.isRequestSource());
        QuoteInfo tencent = stream.getInfos().get(0);
        assertEquals("hk00700", tencent.getStock().getId());
        // Level 0 is the free level the guest holds, even though level 2 was asked for.
        assertEquals(0, tencent.getLevel());
        QuoteData q = tencent.getQuote_data();
        assertEquals(406.0, q.getNow(), 1e-9);
        // The change of 6 and rate of 1.5 both imply a previous close of 400: 406 - 400 = 6, and 6
        // / 400 * 100 = 1.5.
        assertEquals(6.0, q.getChange(), 1e-9);
        assertEquals(1.5, q.getRoc(), 1e-9);
        assertEquals(398.0, q.getLow(), 1e-9);
        assertEquals(75000, q.getVolume());
        // The delay flag follows from the free level served to the guest.
        assertTrue(q.isDelay());
        // AAPL: 15:40 (204) is 20 minutes before 16:00, so it is the last seen.
        assertEquals(2.0, stream.getInfos().get(1).getQuote_data().getRoc(), 1e-9);
    }

    @Test
    public void watchReadsAgainAsPushes() {
        RealtimeStream stream = QuoteManager.buildRealtimeStream(stock("sh600519"), 1, 0);
        List<Boolean> pushes = new ArrayList<>();
        // take(2) collects the request answer followed by one push, and the timeout keeps a
        // missing push from hanging the test.
        manager.beginWatchStream(stream, 1).take(2).timeout(10, TimeUnit.SECONDS)
                .blockingForEach(s -> pushes.add(s.isPushSource()));
        assertEquals(Arrays.asList(false, true), pushes);

        // Subscribing disabled: the re-reads are requests; no period: one answer only.
        stream.setSubscribeEnable(false);
        pushes.clear();
        manager.beginWatchStream(stream, 1).take(2).timeout(10, TimeUnit.SECONDS)
                .blockingForEach(s -> pushes.add(s.isPushSource()));
        assertEquals(Arrays.asList(false, false), pushes);
        // A period of 0 yields only the first answer and then completes, so the count is exactly
        // 1.
        assertEquals(1, (long) manager.beginWatchStream(stream, 0).count().blockingGet());
    }

    @Test
    public void rankSortsHeldQuotesByFieldWithPaging() {
        MultipleRankStream stream = manager.requestStream(QuoteManager.buildMultipleRankStream("hk", "HK_ALL",
                1, 0, 1, 2, 0, 2)).blockingGet();
        RankInfo rank = stream.getSingleRank();
        // Change rates at the free level: 08083 +4, 00700 +1.5, 03690 +0.33, 00005 -0.74, then the new listings, 09988 -1.875.
        assertEquals(8, rank.getTotal());
        // from is a zero-based offset into the sorted list. With 08083 at index 0, a page of two
        // starting at 1 holds 00700 and 03690.
        assertEquals(1, rank.getFrom());
        assertEquals("00700", rank.getQuoteInfo(0).getStock().getCode());
        assertEquals("03690", rank.getQuoteInfo(1).getStock().getCode());

        List<RankInfo> asked = Arrays.asList(new RankInfo("hk", "MAIN_ALL", 3, 0, 0, 10, 0, 0),
                new RankInfo("hk", "INDUSTRY_ALL", 1, 1, 0, 6, 0, 0));
        // Two rank requests go out in one stream, and their results come back in the same order as
        // the request list.
        stream = manager.requestStream(QuoteManager.buildMultipleRankStream("test", asked)).blockingGet();
        // Main board only (08083 and 08619 are GEM), ascending by price.
        List<QuoteInfo> main = stream.getRankInfoList().get(0).getDatas();
        assertEquals(Arrays.asList("02599", "06618", "00005"),
                Arrays.asList(main.get(0).getStock().getCode(), main.get(1).getStock().getCode(), main.get(2).getStock().getCode()));
        // The plate moves by its members' average change rate; its leader is the best member.
        QuoteData plate = stream.getRankInfoList().get(1).getQuoteInfo(0).getQuote_data();
        // Worked example: (1.5 + 0.333 - 1.875) / 3 ≈ -0.0139, which the 1e-3 tolerance checks.
        double avg = (1.5 + (150.5 - 150) / 150 * 100 - 1.875) / 3;
        assertEquals(avg, plate.getRoc(), 1e-3);
        // 00700 leads because its +1.5 is the highest of the three member rates.
        assertEquals("00700", plate.getSectorData().getLeadStock().getStock().getCode());
        // Two members are positive (+1.5 and +0.333) and one is negative (-1.875), which gives
        // these counts.
        assertEquals(2, plate.getSectorData().getRiseCount());
        assertEquals(1, plate.getSectorData().getFallCount());
    }

    @Test
    public void searchByCodeOrNameWithFilters() {
        StocksStream byName = manager.requestStream(QuoteManager.buildStocksStream("tenc", 0, 50,
                new String[]{"hk"}, null, null)).blockingGet();
        // A name search on "tenc" in the hk market gives three hits when no type filter is set.
        assertEquals(3, byName.getStocks().size());
        StocksStream shares = manager.requestStream(QuoteManager.buildStocksStream("tenc", 0, 50,
                new String[]{"hk"}, null, new int[]{1})).blockingGet();
        assertEquals("hk00700", shares.getStocks().get(0).getId());
        assertEquals(1, shares.getStocks().size());

        StocksStream connect = QuoteManager.buildStocksStream("600", 0, 50, new String[]{"hs"}, null,
                null, null, null, 0, null, null, new int[]{201});
        // Set on the built stream before it is requested, so the exclusion travels with the query.
        connect.setExcludeNotSHSC(1);
        connect = manager.requestStream(connect).blockingGet();
        assertEquals(1, connect.getStocks().size());
        assertEquals("sh600519", connect.getStocks().get(0).getId());

        // A keyword of only whitespace makes the request fail with the error code asserted below,
        // rather than matching everything.
        StocksStream empty = manager.requestStream(QuoteManager.buildStocksStream(" ", 0, 50, null, null, null)).blockingGet();
        assertFalse(empty.isSuccessed());
        assertEquals(806000, empty.getError().getErrorCode());
    }

    @Test
    public void optionChainTakesStrikesNearestThePrice() {
        OptionChainStream chain = manager.requestStream(
                QuoteManager.buildOptionChainStream(stock("usAAPL"), 20270115L, 201.0, 2, 2, 0)).blockingGet();
        assertEquals(2, chain.getCall().size());
        assertEquals(200.0, chain.getCall().get(0).getStrikePrice(), 1e-9);
        assertEquals(210.0, chain.getCall().get(1).getStrikePrice(), 1e-9);
        assertEquals(2, chain.getPut().size());
        // The 200 put at the free level: 09:30 at 7.7 against 8.0.
        assertEquals(-0.3, chain.getPut().get(0).getChange(), 1e-9);
    }

    @Test
    public void kLinesAddTodayAndAggregateWeeks() {
        QuoteHttpResponse response = QuoteModelHelper.getQuoteHttpLoader()
                .queryKLineDatas(stock("hk00700"), "7", "0", "1", "3", 0).blockingFirst();
        List<KLineData> days = ((KLineResponse) response.getData()).toKLineDatas();
        assertEquals(3, days.size());
        KLineData today = days.get(2);
        assertEquals(20261215L, today.getDate());
        assertEquals(406.0, today.getClose(), 1e-9);
        // Today's bar closes at 406 and rises 1.5, the same free-level values the realtime test
        // reads.
        assertEquals(1.5, today.getRoc(), 1e-9);

        response = QuoteModelHelper.getQuoteHttpLoader()
                .queryKLineDatas(stock("hk00700"), "8", "0", "1", "220", 0).blockingFirst();
        List<KLineData> weeks = ((KLineResponse) response.getData()).toKLineDatas();
        assertEquals(2, weeks.size());
        assertEquals(388.0, weeks.get(0).getLow(), 1e-9);
        assertEquals(400.0, weeks.get(0).getClose(), 1e-9);
        assertEquals(406.0, weeks.get(1).getClose(), 1e-9);
    }

    @Test
    public void watchListGroupsFollowTheAllList() {
        OptStockManager opt = SingleManager.getOptStockManager();
        Stock tencent = stock("hk00700");
        Stock apple = stock("usAAPL");
        Stock alibaba = stock("hk09988");
        opt.addStock(OptGroup.ID_ALL, tencent);
        opt.addStock(OptGroup.ID_US, apple);
        opt.addStock(OptGroup.ID_HK, alibaba);
        // The all list puts the newest addition first, and every stock appears there whatever
        // group it was added to.
        assertEquals(Arrays.asList(alibaba, apple, tencent), opt.getStocks(OptGroup.ID_ALL));
        // The HK group also shows 00700 because it was added to the all list with an hk id.
        assertEquals(Arrays.asList(alibaba, tencent), opt.getStocks(OptGroup.ID_HK));

        // A new HK order takes the HK places of the all list.
        opt.resetStocks(OptGroup.ID_HK, Arrays.asList(tencent, alibaba));
        // Before the reset, the HK stocks held places 0 and 2 of the all list. The new order
        // tencent, alibaba fills those two places, and apple stays at place 1.
        assertEquals(Arrays.asList(tencent, apple, alibaba), opt.getStocks(OptGroup.ID_ALL));

        List<Stock> smart = opt.getStocks(OptGroup.ID_ALL);
        Collections.sort(smart, OptSortUtil::sortByMarket);
        // sortByMarket puts both hk stocks ahead of the us stock and keeps tencent before alibaba.
        assertEquals(Arrays.asList(tencent, alibaba, apple), smart);

        // Quotes of the list: the listener hears each market's request answer; the sort by
        // change rate descending uses the quotes held (AAPL +2, 00700 +1.5, 09988 -1.875).
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        // The listener is called on other threads, which is why the list collecting its answers is
        // a CopyOnWriteArrayList.
        opt.registerOptListener(stream -> heard.add(stream.isRequestSource()));
        opt.startAllQuote(false);
        long end = System.currentTimeMillis() + 5000;
        // Busy-waits up to 5 s for two answers, one for each market in the list.
        while (heard.size() < 2 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // Quotes are stopped before asserting, so no further answers arrive while the checks run.
        opt.stopAllQuote();
        assertEquals(Arrays.asList(true, true), heard.subList(0, 2));
        List<Stock> byRoc = opt.getStocks(OptGroup.ID_ALL);
        OptSortUtil.sortStockByRankIndex(byRoc, OptSortUtil.INDEX_ROC, OptSortUtil.ORDER_DESC);
        // Descending by rate: 2 > 1.5 > -1.875.
        assertEquals(Arrays.asList(apple, tencent, alibaba), byRoc);

        opt.removeStock(OptGroup.ID_US, apple);
        // Removing apple from the US group also removes it from the watch list as a whole.
        assertFalse(opt.isOptStock(apple));
        // An empty market or an unknown prefix gives null rather than a stock.
        assertNull(Stock.newStock("", "00700"));
        assertNull(Stock.newStock("xx00700"));
    }

    /**
     * Only the test's own call raises a user's level: the signed-in user then sees the 16:00
     * point. The user's watch list goes to the server and comes back on another install.
     */
    @Test
    public void signedInUserLevelAndWatchListOnTheServer() throws Exception {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("areaCode", "852");
        credentials.addProperty("phoneNumber", PasswordEncryptor.encrypt("91000002"));
        credentials.addProperty("password", PasswordEncryptor.encrypt("Passw0rd2"));
        // The login call goes out with no token, and its data holds both the token and the uuid.
        JsonObject login = post("user/api/login/v1", credentials, null).getAsJsonObject("data");
        String token = login.get("token").getAsString();
        // Hands the login answer to the app's user manager, so the app's own requests now run as
        // this user.
        SingleManager.getUserManager().login(new Gson().fromJson(login, LoginResponse.class));
        assertTrue(SingleManager.getUserInfo().isLogin());

        RealtimeStream free = manager.requestStream(QuoteManager.buildRealtimeStream(stock("hk00700"), 1, 2)).blockingGet();
        // Being signed in alone leaves the free level in place, so the price is still 406.
        assertEquals(406.0, free.getSingleInfo().getQuote_data().getNow(), 1e-9);

        JsonObject raise = new JsonObject();
        raise.addProperty("uuid", login.get("uuid").getAsLong());
        raise.addProperty("market", "hk");
        raise.addProperty("level", 2);
        // Sent with no token, this call changes the user's hk level on the server side.
        post("stand-in/test/quote-permission", raise, null);
        RealtimeStream realtime = manager.requestStream(QuoteManager.buildRealtimeStream(stock("hk00700"), 1, 2)).blockingGet();
        assertEquals(2, realtime.getSingleInfo().getLevel());
        assertEquals(408.0, realtime.getSingleInfo().getQuote_data().getNow(), 1e-9);
        // At level 2 the 16:00 point shows: 408 - 400 = 8, and 8 / 400 * 100 = 2.0.
        assertEquals(2.0, realtime.getSingleInfo().getQuote_data().getRoc(), 1e-9);

        SingleManager.getOptStockManager().addStock(OptGroup.ID_ALL, stock("usAAPL"));
        long end = System.currentTimeMillis() + 5000;
        JsonObject saved;
        // The watch list reaches the server asynchronously, so this polls every 50 ms for up to 5
        // s until the saved groups contain stocks.
        do {
            Thread.sleep(50);
            saved = post("quote/api/optstock/groups/v1", new JsonObject(), token).getAsJsonObject("data");
        } while (!saved.has("stocks") && System.currentTimeMillis() < end);
        assertEquals("AAPL", saved.getAsJsonArray("stocks").get(0).getAsJsonObject().get("code").getAsString());

        // The same user changed the list on another device: forceInit takes the server's copy.
        JsonObject other = new JsonObject();
        other.add("stocks", new Gson().toJsonTree(Collections.singletonList(stock("usMSFT"))));
        // Saves a different list directly on the server with the user's token, as another install
        // would.
        post("quote/api/optstock/groups/save/v1", other, token);
        OptStockManager opt = SingleManager.getOptStockManager();
        // forceInit reloads from the server asynchronously, so the loop below waits until MSFT
        // appears.
        opt.forceInit();
        end = System.currentTimeMillis() + 5000;
        while (!opt.isOptStock(stock("usMSFT")) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The server's copy replaces the local list completely, so AAPL is no longer in it.
        assertEquals(Collections.singletonList(stock("usMSFT")), opt.getStocks());
    }
}
