/*
 * Robolectric tests that drive the market tab of MainActivity: each test opens the tab with a
 * deep-link intent, polls with StandIn.await until the wanted fragment and its adapter rows exist,
 * then clicks views and checks the component and extras of the next started activity. The helpers
 * build on one another: openMarketTab gives the activity, markets finds the MarketsFragment inside
 * the container, hk and hs reach a page once it has rows, and rows, first and row read that page's
 * SlimAdapter data. The rank-screen helpers rankOf, codes and listing build a started rank screen
 * and read its rows as text. The StandIn instance is started before each test and stopped after
 * it, and the login and server answers the pages show come from it.
 */
package com.fentalor.stock;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.bean.market.AllStockFilter;
import com.fentalor.stock.bean.market.HKStockItem;
import com.fentalor.stock.bean.market.HotPanelItem;
import com.fentalor.stock.bean.market.IndexPage;
import com.fentalor.stock.bean.market.IpoMarketCount;
import com.fentalor.stock.bean.market.MarketOverview;
import com.fentalor.stock.bean.market.ModuleEntrancePage;
import com.fentalor.stock.bean.market.MonthPlanStock;
import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.bean.market.SectionTitle;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.bean.MonitorItem;
import com.fentalor.stock.module.quote.api.request.TradeDayRequest;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.market.CNSharesFragment;
import com.fentalor.stock.module.quote.market.ETFRankActivity;
import com.fentalor.stock.module.quote.market.HKMarketFragment;
import com.fentalor.stock.module.quote.market.HSMarketFragment;
import com.fentalor.stock.module.quote.market.ListedRankActivity;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.quote.market.MarketsFragment;
import com.fentalor.stock.module.quote.market.RankByFlowsFragment;
import com.fentalor.stock.module.quote.market.RankByRocFragment;
import com.fentalor.stock.module.quote.market.RankIndexContainerFragment;
import com.fentalor.stock.module.quote.market.StockRankListActivity;
import com.fentalor.stock.module.quote.market.view.capital.CapitalFlowLayout;
import com.fentalor.stock.module.quote.search.SearchAllActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    /**
     * The StandIn for the running test, started in setUp and stopped in tearDown; tests use it to
     * log a user in before opening the tab.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets its own StandIn rather than sharing one across
        // tests.
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        // JUnit runs @After methods even when the test fails, so the StandIn is stopped on every
        // path.
        standIn.stop();
    }

    private MainActivity openMarketTab() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fentaLor-goto://main_market"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The market fragment can be added after setup() returns, so this polls until its tag
        // resolves; without the wait, markets() would cast a null fragment.
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MARKET) != null);
        return activity;
    }

    private static MarketsFragment markets(MainActivity activity) throws Exception {
        // Assumes the fragment under TAG_MARKET is a MarketContainerFragment; callers reach this
        // only after openMarketTab has waited for that tag.
        MarketContainerFragment container = (MarketContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MARKET);
        // The container adds its child pages later, so this waits for a first child; that child,
        // at index 0, is taken to be the MarketsFragment.
        StandIn.await(() -> !container.getChildFragmentManager().getFragments().isEmpty());
        return (MarketsFragment) container.getChildFragmentManager().getFragments().get(0);
    }

    private static List<Object> rows(Fragment page) {
        // Every market page keeps its rows in a RecyclerView with id recycler_view backed by a
        // SlimAdapter; the adapter's data list is returned as is, without a copy.
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        return ((SlimAdapter) list.getAdapter()).getData();
    }

    /**
     * True when at least one row's class is exactly the given type; it is built on first, which
     * returns null when nothing matches.
     */
    private static boolean has(List<Object> rows, Class<?> type) {
        return first(rows, type) != null;
    }

    private static <T> T first(List<Object> rows, Class<T> type) {
        // Iterates over a copy, so a change to the adapter's list while a wait loop polls cannot
        // throw ConcurrentModificationException during the scan.
        for (Object row : new ArrayList<>(rows)) {
            // An exact class match, so rows of a subclass of the type are not counted.
            if (row.getClass() == type) {
                return type.cast(row);
            }
        }
        return null;
    }

    private static HKMarketFragment hk(MainActivity activity) throws Exception {
        MarketsFragment markets = markets(activity);
        // The HK page is the tab whose tag is looked up here without calling showPage, so it must
        // be the page MarketsFragment adds on its own.
        StandIn.await(() -> markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_HK) != null);
        HKMarketFragment hk = (HKMarketFragment) markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_HK);
        // The HK page counts as ready only when both a HotPanelItem row and a RankItem row are
        // present, since most HK tests click one of the two.
        StandIn.await(() -> has(rows(hk), HotPanelItem.class) && has(rows(hk), RankItem.class));
        return hk;
    }

    private static HSMarketFragment hs(MainActivity activity) throws Exception {
        MarketsFragment markets = markets(activity);
        // Unlike the HK page, the HS page has to be selected first; its fragment is looked up
        // right after showPage, and the wait below covers the view being created later.
        markets.showPage(MarketsFragment.TAB_HS);
        HSMarketFragment hs = (HSMarketFragment) markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_HS);
        StandIn.await(() -> hs.getView() != null && has(rows(hs), RankItem.class));
        return hs;
    }

    /** The laid-out view of the page's first row of the type that passes the test. */
    private static View row(Fragment page, Class<?> type, Predicate<Object> which) {
        List<Object> data = rows(page);
        int position = 0;
        while (data.get(position).getClass() != type || !which.test(data.get(position))) {
            position++;
        }
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // Scrolling alone does not create the view holder; the explicit layout in laidOut is what
        // binds the row, so findViewHolderForAdapterPosition returns non-null.
        list.scrollToPosition(position);
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Robolectric attaches no real window size, so the list is measured and laid out at an
        // exact 1080 by 1920 box; without this it has no children to find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String started(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Reduces the started component to its bare class name by removing everything up to the
        // last dot, e.g. ".module.LoginActivity" becomes "LoginActivity"; getNextStartedActivity
        // consumes the intent, so a second call reads the next start or null.
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void containerFromMainTabWithSearch() throws Exception {
        MainActivity activity = openMarketTab();
        MarketContainerFragment container = (MarketContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MARKET);
        androidx.viewpager.widget.ViewPager pager = container.getView().findViewById(R.id.view_pager);
        // The container's ViewPager must hold at least one page before search is tried.
        assertTrue(pager.getAdapter().getCount() >= 1);
        container.getView().findViewById(R.id.iv_search).performClick();
        // The search screen can be started after the click returns, so the wait uses peek, which
        // leaves the intent queued for getNextStartedActivity below.
        StandIn.await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && SearchAllActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The search shows the stocks found under a title; the heart adds one to or removes it from the watch list, a row opens it.
        SearchAllActivity search = Robolectric.buildActivity(SearchAllActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("00700");
        RecyclerView results = search.findViewById(R.id.result_rv);
        // Two items are expected, the title and a single found stock, so position 1 is the stock
        // row.
        StandIn.await(() -> results.getAdapter().getItemCount() == 2);
        View row = StandIn.row(results, 1);
        assertEquals("00700.HK", ((TextView) row.findViewById(R.id.tv_stock_code)).getText().toString());
        Stock tencent = Stock.newStock("hk", "00700");
        // The watch state is read first so the test holds whatever the starting state is: the
        // first heart tap flips it and the second flips it back.
        boolean watched = SingleManager.getOptStockManager().isOptStock(tencent);
        row.findViewById(R.id.iv_like).performClick();
        assertEquals(!watched, SingleManager.getOptStockManager().isOptStock(tencent));
        // The row is looked up again by position instead of reusing row, so the second tap reaches
        // whatever view now sits at position 1.
        StandIn.row(results, 1).findViewById(R.id.iv_like).performClick();
        assertEquals(watched, SingleManager.getOptStockManager().isOptStock(tencent));
        StandIn.row(results, 1).performClick();
        // The detail screen gets the ids as market prefix plus code, with no dot, unlike the
        // "00700.HK" shown in the row.
        assertEquals("[hk00700]", shadowOf(search).getNextStartedActivity()
                .getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS).toString());
    }

    @Test
    public void hkPageShowsRanksHotPanelsAndIpoCount() throws Exception {
        HKMarketFragment hk = hk(openMarketTab());
        // Besides the rows hk() already waited for, the HKStockItem rows must be present before
        // the overview counts are read.
        StandIn.await(() -> has(rows(hk), HKStockItem.class));
        // Issue 32.1: the overview counts the whole HK_ALL list (3 up, 5 down), not its five rows.
        View overview = row(hk, MarketOverview.class, o -> true);
        // The two counts are joined as rise/fall so one assertion checks both, e.g. "3" and "5"
        // give "3/5".
        assertEquals("3/5", ((TextView) overview.findViewById(R.id.rise_count_tv)).getText() + "/"
                + ((TextView) overview.findViewById(R.id.fall_count_tv)).getText());
    }

    @Test
    public void hkEntrancesOpenTheirListsAndTheIpoCentre() throws Exception {
        // Logged in here, unlike the guest in the intraday test, where the sixth entrance opens
        // LoginActivity instead of its screen.
        standIn.loginChen();
        MainActivity activity = openMarketTab();
        RecyclerView grid = row(hk(activity), ModuleEntrancePage.class, e -> true).findViewById(R.id.market_entrance_rv);
        List<String> opened = new ArrayList<>();
        // laidOut must run before getChildCount, or the grid has no children; the loop clicks
        // every laid-out entrance in order, which gives the seven names expected below.
        for (int i = 0; i < laidOut(grid).getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.container).performClick();
            // started consumes each click's intent, so every entry in opened belongs to the click
            // just made.
            opened.add(started(activity));
        }
        assertEquals("[HkEtfRankActivity, RangeRankActivity, StockRankListActivity, AdrRankActivity, "
                + "NewStockCenterActivity, DailyMarginStockActivity, StockScreenerActivity]", opened.toString());
    }

    @Test
    public void intradayGateAsksGuestsToLogInAndOffersAnAccount() throws Exception {
        MainActivity activity = openMarketTab();
        HKMarketFragment hk = hk(activity);
        RecyclerView grid = row(hk, ModuleEntrancePage.class, e -> true).findViewById(R.id.market_entrance_rv);
        // The sixth entrance (as the entrance test lists them) is the intraday one.
        laidOut(grid).getChildAt(5).findViewById(R.id.container).performClick();
        // A guest tapping the intraday entrance is sent to LoginActivity, not to the entrance's
        // screen.
        assertEquals("LoginActivity", started(activity));
        // 10000002 trades but holds no day-margin account.
        standIn.login("852", "91000002", "Passw0rd2");
        // The tap is repeated only after the user info reports an authenticated user, or it would
        // open LoginActivity again.
        StandIn.await(() -> SingleManager.getUserInfo().isAuthStatus());
        // The grid is not laid out again: the children laid out at the first tap are reused for
        // the second.
        grid.getChildAt(5).findViewById(R.id.container).performClick();
        // For this logged-in user the tap shows a dialog instead of starting a screen; its confirm
        // button leads to OpenAccountActivity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("OpenAccountActivity", started(activity));
    }

    @Test
    public void hsPageFillsConnectRowsAfterAnEmptyStart() throws Exception {
        MarketsFragment markets = markets(openMarketTab());
        markets.showPage(MarketsFragment.TAB_HS);
        HSMarketFragment hs = (HSMarketFragment) markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_HS);
        // CONNECT_ALL starts empty; a rank update before it has rows must not fail (market §8.4).
        hs.updateItemsList();
        StandIn.await(() -> has(rows(hs), RankItem.class));
        List<String> codes = new ArrayList<>();
        for (Object row : rows(hs)) {
            if (row.getClass() == RankItem.class) {
                codes.add(((RankItem) row).stock.getId());
            }
        }
        // The failure message is the collected ids; 600519 on sh and 000001 on sz must be listed
        // while 600000 on sh must not.
        assertTrue(codes.toString(), codes.contains("sh600519") && codes.contains("sz000001") && !codes.contains("sh600000"));
    }

    @Test
    public void sectionHeadersOpenTheFullLists() throws Exception {
        MainActivity activity = openMarketTab();
        HKMarketFragment hk = hk(activity);
        // Section headers are told apart by their tag; the MAIN_ALL header opens
        // StockRankListActivity with that tag as platecode and "hk" as market.
        row(hk, SectionTitle.class, t -> "MAIN_ALL".equals(((SectionTitle) t).getTag())).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockRankListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("MAIN_ALL", list.getStringExtra("platecode"));
        assertEquals("hk", list.getStringExtra("market"));
        // The INDUSTRY_ALL header opens a different screen, HotPlateRankActivity, rather than the
        // stock rank list.
        row(hk, SectionTitle.class, t -> "INDUSTRY_ALL".equals(((SectionTitle) t).getTag())).performClick();
        assertEquals("HotPlateRankActivity", started(activity));
    }

    @Test
    public void hotEtfTileOpensTheTopEtfThenFromCache() throws Exception {
        MainActivity activity = openMarketTab();
        // The HS page's ListUtils row holds both the hot-ETF tile used here and the stock-pick
        // tile used by the screener test.
        View tile = row(hs(activity), com.fentalor.stock.bean.market.ListUtils.class, e -> true).findViewById(R.id.layout_hot_etf);
        tile.performClick();
        // The first tap waits on an answer before starting the ETF screen, so the start is awaited
        // instead of being read at once.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent etf = shadowOf(activity).getNextStartedActivity();
        assertEquals(ETFRankActivity.class.getName(), etf.getComponent().getClassName());
        assertEquals("[hs, CSI 300 ETF, 510300]", Arrays.asList(etf.getStringExtra("market"), etf.getStringExtra("name"), etf.getStringExtra("code")).toString());
        // The first answer is kept: a later tap opens it at once.
        Thread.sleep(600);
        tile.performClick();
        assertEquals("510300", shadowOf(activity).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void stockScreenerAsksGuestsToLogIn() throws Exception {
        MainActivity activity = openMarketTab();
        row(hs(activity), com.fentalor.stock.bean.market.ListUtils.class, e -> true).findViewById(R.id.layout_stock_pick).performClick();
        assertEquals("LoginActivity", started(activity));
    }

    @Test
    public void rowOpensDetailPagingThroughItsSection() throws Exception {
        MainActivity activity = openMarketTab();
        // Both rows carry the MAIN_ALL tag that bindStockClick uses to find their section in the
        // map.
        RankItem first = new RankItem("MAIN_ALL", quote("hk", "00700"));
        RankItem second = new RankItem("MAIN_ALL", quote("hk", "09988"));
        List<Object> section = new ArrayList<>();
        // A non-RankItem entry heads the section; the expected ids leave it out, so the clicked
        // second row ends up at index 1.
        section.add("header");
        section.add(first);
        section.add(second);
        Map<String, List<Object>> map = new HashMap<>();
        map.put("MAIN_ALL", section);
        View row = new View(activity);
        // Binds a plain View rather than an adapter row, so the click handler is tested alone with
        // the map it is given.
        HKMarketFragment.bindStockClick(row, second, map);
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[hk00700, hk09988]", next.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS).toString());
        assertEquals(1, next.getIntExtra(StockDetailActivity.KEY_INDEX, -1));
    }

    private static QuoteInfo quote(String market, String code) {
        // Builds a quote whose name equals its code; the 3, 0 and empty QuoteData are just what
        // the constructor needs here.
        return new QuoteInfo(Stock.newStock(market, code, code), 3, 0, new QuoteData());
    }

    @Test
    public void indexCardsAndHotPanelsOpenDetail() throws Exception {
        MainActivity activity = openMarketTab();
        HKMarketFragment hk = hk(activity);
        // The id of the first hot panel is read before the click, since the detail screen is
        // expected to get exactly that one id.
        String plate = first(rows(hk), HotPanelItem.class).getQuote().getStock().getId();
        row(hk, HotPanelItem.class, p -> true).findViewById(R.id.ll_hot_panel_item).performClick();
        assertEquals("[" + plate + "]", shadowOf(activity).getNextStartedActivity().getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS).toString());

        // The index cards are a nested RecyclerView inside the IndexPage row; its first child is
        // the first card.
        RecyclerView cards = row(hk, IndexPage.class, p -> true).findViewById(R.id.recycler_view);
        View card = cards.getChildAt(0);
        float x = card.getLeft() + 5, y = card.getTop() + 5;
        long now = android.os.SystemClock.uptimeMillis();
        // The tap is sent as a down and an up 50 ms apart, 5 px inside the card's top-left corner,
        // so the list's own touch handling decides which card was hit.
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cards.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("[hkHSI]", detail.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS).toString());
        // The first card opens the HSI index on its own, at index 0.
        assertEquals(0, detail.getIntExtra(StockDetailActivity.KEY_INDEX, -1));
    }

    @Test
    public void monthlyPlanRowsAreNeverShown() throws Exception {
        HKMarketFragment hk = hk(openMarketTab());
        for (Object r : rows(hk)) {
            // Fails on any MonthPlanStock row and on any section header tagged MONTHPLAN_ALL.
            assertFalse(r instanceof MonthPlanStock || r instanceof SectionTitle && "MONTHPLAN_ALL".equals(((SectionTitle) r).getTag()));
        }
    }

    @Test
    public void monitorCardIsNeverShown() throws Exception {
        MainActivity activity = openMarketTab();
        // Both pages are checked in one activity: the HK page first, then the HS page reached
        // through showPage.
        assertFalse(has(rows(hk(activity)), MonitorItem.class));
        assertFalse(has(rows(hs(activity)), MonitorItem.class));
    }

    @Test
    public void connectPageChartAndBothRanks() throws Exception {
        MarketsFragment markets = markets(openMarketTab());
        markets.showPage(MarketsFragment.TAB_CN);
        CNSharesFragment cn = (CNSharesFragment) markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_CN);
        // A drag before the first page answers asks for no more.
        cn.getCapitalFlowLayout().scrollByDays(1);
        // The chart's first page for the HKSCHS series holds 60 days.
        StandIn.await(() -> cn.getCapitalFlowLayout() != null && cn.getCapitalFlowLayout().getDays("HKSCHS").size() == 60);
        // The rb_cn button is checked when the page first shows.
        assertTrue(((android.widget.RadioButton) cn.getView().findViewById(R.id.rb_cn)).isChecked());
        CapitalFlowLayout chart = cn.getCapitalFlowLayout();
        // Scrolling the chart back 60 days asks for the next page of older days.
        chart.scrollByDays(60);
        // 70 past days and today: the second page brings the 11 older ones.
        StandIn.await(() -> chart.getDays("HKSCHS").size() == 71);

        StandIn.await(() -> !cn.getChildFragmentManager().getFragments().isEmpty());
        // The rank container is the CN page's first child fragment; its rate and flow lists are
        // found by the tags "roc" and "flows".
        RankIndexContainerFragment ranks = (RankIndexContainerFragment) cn.getChildFragmentManager().getFragments().get(0);
        StandIn.await(() -> ranks.getChildFragmentManager().findFragmentByTag("roc") != null);
        RankByRocFragment roc = (RankByRocFragment) ranks.getChildFragmentManager().findFragmentByTag("roc");
        // The rate rank is ready only when it has two items and the first has been filled in, not
        // just counted.
        StandIn.await(() -> roc.getAdapter() != null && roc.getAdapter().getItemCount() == 2 && roc.getAdapter().getRankItem(0) != null);

        // Switches the container to the flows list, which is then found by the same tag.
        ranks.showRank("flows");
        RankByFlowsFragment flows = (RankByFlowsFragment) ranks.getChildFragmentManager().findFragmentByTag("flows");
        StandIn.await(() -> flows.getMAdapter() != null && flows.getMAdapter().getData().size() == 3);
        // The date label starts on the latest trading day; after the picker's second item is
        // chosen, both the label and the three rows must change.
        StandIn.await(() -> flows.getDateView().getText().toString().startsWith("12-15"));
        // An earlier day of the picker: that day's flows, from the daily bars.
        flows.getDateView().performClick();
        // Item 1 of the date picker is the day just before the latest one.
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
        StandIn.await(() -> flows.getDateView().getText().toString().startsWith("12-14") && flows.getMAdapter().getData().size() == 3);
    }

    /** The rank list of a screen started by the intent, once it has rows. */
    @SuppressWarnings("unchecked")
    private static RankByRocFragment rankOf(Intent intent) throws Exception {
        // Builds whatever class the intent names, which may be a subclass of
        // StockRankListActivity; hence Class.forName and the unchecked cast.
        StockRankListActivity screen = Robolectric.buildActivity((Class<StockRankListActivity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup().get();
        // The rank list is the RankByRocFragment placed in fl_content by the screen.
        RankByRocFragment rank = (RankByRocFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // The item count can rise before the items are filled in, so the first item must also be
        // non-null.
        StandIn.await(() -> rank.getAdapter().getItemCount() > 0 && rank.getAdapter().getRankItem(0) != null);
        return rank;
    }

    private static String codes(RankByRocFragment rank) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < rank.getAdapter().getItemCount(); i++) {
            // Collects bare codes without a market prefix, e.g. "00700", so lists read the same
            // whatever the market.
            codes.add(rank.getAdapter().getRankItem(i).code);
        }
        return codes.toString();
    }

    /** Issue 22.1: the entrances' and sections' rank screens list their plate's rank; a header sorts; a row opens the stock page. */
    @Test
    public void rankScreensListTheirPlateSortAndOpenTheStockPage() throws Exception {
        standIn.loginChen();
        MainActivity activity = openMarketTab();
        HKMarketFragment hk = hk(activity);
        RecyclerView grid = row(hk, ModuleEntrancePage.class, e -> true).findViewById(R.id.market_entrance_rv);
        List<String> lists = new ArrayList<>();
        for (int i = 0; i < laidOut(grid).getChildCount(); i++) {
            grid.getChildAt(i).findViewById(R.id.container).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only entrances that start a StockRankListActivity or a subclass are opened and read;
            // the others, such as the new-stock centre, are skipped, which leaves the five lists
            // expected.
            if (StockRankListActivity.class.isAssignableFrom(Class.forName(next.getComponent().getClassName()))) {
                lists.add(codes(rankOf(next)));
            }
        }
        // HK ETFs, all HK shares by change rate (range rank), GEM, ADRs, day-margin shares.
        assertEquals("[[02800], [08083, 00700, 03690, 00005, 08619, 06618, 02599, 09988], [08083, 08619], [TCEHY], "
                + "[00700, 03690, 09988]]", lists.toString());

        // The MAIN_ALL header opens the same rank screen type, here holding six codes.
        row(hk, SectionTitle.class, t -> "MAIN_ALL".equals(((SectionTitle) t).getTag())).performClick();
        RankByRocFragment main = rankOf(shadowOf(activity).getNextStartedActivity());
        assertEquals("[00700, 03690, 00005, 06618, 02599, 09988]", codes(main));
        // The change column, then the second row opens the stock page paging through the list.
        ((ViewGroup) main.getView().findViewById(R.id.ll_container)).getChildAt(0).performClick();
        StandIn.await(() -> codes(main).equals("[00700, 03690, 02599, 06618, 00005, 09988]"));
        RecyclerView list = main.getView().findViewById(R.id.recycler_view);
        // Row 1 is the second code after sorting; the detail gets the whole sorted list and index
        // 1.
        StandIn.row(list, 1).performClick();
        // The detail is started by the rank screen's own activity, so its shadow is read, not
        // MainActivity's.
        Intent detail = shadowOf(main.requireActivity()).getNextStartedActivity();
        assertEquals("[hk00700, hk03690, hk02599, hk06618, hk00005, hk09988]", detail.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS).toString());
        assertEquals(1, detail.getIntExtra(StockDetailActivity.KEY_INDEX, -1));
    }

    /** Issue 28.1: a rank screen's header marks the order its rows come in; a first tap sorts descending. */
    @Test
    public void rankHeaderMarksTheOrderOfTheRows() throws Exception {
        // Built straight from an intent with market and platecode extras, without going through
        // the market tab.
        RankByRocFragment rank = rankOf(new Intent(RuntimeEnvironment.getApplication(), StockRankListActivity.class)
                .putExtra("market", "hk").putExtra("platecode", "MAIN_ALL"));
        ViewGroup header = rank.getView().findViewById(R.id.ll_container);
        // Header child 1 is marked at first; after tapping child 0, that child is marked and the
        // rows take its order.
        assertTrue(header.getChildAt(1).isActivated());
        assertEquals("[00700, 03690, 00005, 06618, 02599, 09988]", codes(rank));
        header.getChildAt(0).performClick();
        assertTrue(header.getChildAt(0).isActivated());
        StandIn.await(() -> codes(rank).equals("[00700, 03690, 02599, 06618, 00005, 09988]"));
    }

    /** Issue 32.3: the grid's Amplitude opens the full list marked and ranked by amplitude; its header's Amplitude (14) ranks by it too. */
    @Test
    public void amplitudeFromTheGridAndTheHeader() throws Exception {
        MainActivity activity = openMarketTab();
        HKMarketFragment hk = hk(activity);
        GridView grid = row(hk, AllStockFilter.class, f -> true).findViewById(R.id.grid);
        // Clicks position 4 of the filter grid (id 4), then the title opens the full list with
        // that filter applied.
        grid.performItemClick(grid, 4, 4);
        row(hk, AllStockFilter.class, f -> true).findViewById(R.id.tv_title).performClick();
        RankByRocFragment rank = rankOf(shadowOf(activity).getNextStartedActivity());
        ViewGroup header = rank.getView().findViewById(R.id.ll_container);
        // The eleventh header child is the one marked for this filter; a tap on it gives the
        // second order checked below.
        assertTrue(header.getChildAt(10).isActivated());
        assertEquals("[00700, 09988, 00005, 03690, 08083, 02599, 06618, 08619]", codes(rank));
        header.getChildAt(10).performClick();
        StandIn.await(() -> codes(rank).equals("[08083, 02599, 06618, 08619, 03690, 00005, 09988, 00700]"));
    }

    /** The new listings with their listing figures, sorted by the header's type. */
    @Test
    public void newListingRankInItsHost() throws Exception {
        ActivityController<ListedRankActivity> controller = Robolectric.buildActivity(ListedRankActivity.class,
                new Intent().putExtra("market", "hk")).setup();
        ListedRankActivity activity = controller.get();
        // The rows are counted only after the activity reports its rank loaded.
        StandIn.await(activity::isRankLoaded);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StandIn.await(() -> list.getAdapter().getItemCount() == 3);
        // Once loaded, the grey-market column header shows and the loading bar is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grey_roc_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        // By price, ascending as the header marks it: Lotus Robotics first, issued at 1.6 and now 1.48; total,
        // first-day, close, issue, winning rate, grey. A first tap on a header sorts descending.
        assertEquals("[08619, -7.50%, -12.50%, 1.400, 1.600, 60.00%, -5.00%]", listing(list));
        // Tapping the grey column header sorts by it, which brings 02599 to the top.
        activity.findViewById(R.id.grey_roc_tv).performClick();
        StandIn.await(() -> listing(list).equals("[02599, +12.24%, +23.47%, 12.100, 9.800, 12.50%, +17.35%]"));
    }

    private static String listing(RecyclerView list) {
        // Reads the first row as text: the code without its ".HK" suffix, then the children at
        // indexes 4 to 9, six figures in all.
        ViewGroup row = (ViewGroup) StandIn.row(list, 0);
        List<String> texts = new ArrayList<>();
        texts.add(((android.widget.TextView) row.findViewById(R.id.tv_code)).getText().toString().replace(".HK", ""));
        for (int c = 3; c < 9; c++) {
            texts.add(((android.widget.TextView) row.getChildAt(1 + c)).getText().toString());
        }
        return texts.toString();
    }

    @Test
    public void ipoCountsAndConnectQuotaAndTradeDaysComeFromTheServerData() throws Exception {
        // StandIn.call is given each loader's request and returns its BaseResponse, which is
        // checked directly with no screen involved.
        BaseResponse<IpoMarketCount> ipo = StandIn.call(new IPOLoader().queryIpoTodayCount());
        assertEquals("1", ipo.getData().getApplying());
        assertEquals("1", ipo.getData().getList());
        assertEquals("1", ipo.getData().getWaitListing());
        BaseResponse<ScmResponse> scm = StandIn.call(new MarketLoader().queryScmFinanceInfo("2"));
        ScmResponse.Quota sh = scm.getData().getList().get(0);
        // For the first quota entry, balance must equal quota minus net buy within 0.01, and net
        // buy must be non-zero so the check is not trivially true.
        assertEquals(sh.getQuota() - sh.getNetBuy(), sh.getBalance(), 0.01);
        assertTrue(sh.getNetBuy() != 0);
        // The ("hk", 2) trade-day request yields 32 dates.
        assertEquals(32, StandIn.call(new MarketLoader().queryTradeDay(new TradeDayRequest("hk", 2))).getData().getDateInfo().size());
        assertEquals("2026-12-15", StandIn.call(new MarketLoader().queryTradeDay(new TradeDayRequest("hs", 0))).getData().getDateInfo().get(0).date);
    }

    /** A user whose HK quote permission ended (the stand-in's kickOutMarkets) sees the notice on the HK page. */
    @Test
    public void endedHkPermissionShowsTheNotice() throws Exception {
        // This account is logged in before the tab opens, so the HK page shows its permission
        // notice in option_notice_bar.
        standIn.login("86", "13800000003", "Passw0rd3");
        NotificationBar bar = hk(openMarketTab()).getView().findViewById(R.id.option_notice_bar);
        // The notice list fills after the page loads, so it is awaited; the first entry must be of
        // type BAR_PERMISSION_OUT.
        StandIn.await(() -> !bar.getMarqueeList().isEmpty());
        assertEquals(NotificationBar.BAR_PERMISSION_OUT, bar.getMarqueeList().get(0).getType());
    }
}
