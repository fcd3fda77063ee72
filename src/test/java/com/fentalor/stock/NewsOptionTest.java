/*
 * Robolectric tests that drive the news tab and the US option screens against a StandIn server,
 * started before each test and stopped after it. The UI tests open MainActivity or the option
 * activities and reach list rows through the helpers below, which force a RecyclerView layout so
 * its view holders exist. They then check what the server recorded through the news-state
 * endpoint. The rule tests skip the UI and call InformationLoader or the quote manager directly,
 * checking paging, cursor, language, error and chain-mode answers. Tests share only the StandIn
 * field and the static OptionSearchActivity.selectedStock, and both are reset in setUp.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.information.api.InformationLoader;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.fragment.NewsContainerFragment;
import com.fentalor.stock.module.information.fragment.RecommendNewsFlash;
import com.fentalor.stock.module.information.fragment.WeekNewsFragment;
import com.fentalor.stock.module.information.views.FixBounceBehavior;
import com.fentalor.stock.module.information.views.TextEllipsizeUtils;
import com.fentalor.stock.module.option.OptionChainActivity;
import com.fentalor.stock.module.option.OptionSearchActivity;
import com.fentalor.stock.module.option.adapter.OptionAdapter;
import com.fentalor.stock.module.option.adapter.OptionChainAdapter;
import com.fentalor.stock.module.option.fragment.OptionChainCallPutFragment;
import com.fentalor.stock.module.option.fragment.OptionChainFragment;
import com.fentalor.stock.module.quote.market.NewStockCenterActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.views.linkscroll.LinkHorizontalScrollView;
import com.fentalor.stock.views.state.StateLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.stream.OptionChainStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The news tab from MainActivity's news tab, the US option chain
 * from OptionSearchActivity's and OptionChainActivity's own starts, then the rules of the
 * stand-in's news and option-chain answers, against the stand-in started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsOptionTest {

    /**
     * One instance per test: created in setUp, stopped in tearDown. Tests use it to post to test
     * endpoints, to log a user in and to make a server path fail.
     */
    private StandIn standIn;

    /**
     * Runs before each test. It gives the test a new StandIn and clears the option search's static
     * selection.
     */
    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        // selectedStock is static, so an underlying chosen in one test would outlive that test's
        // activities and change where OptionSearchActivity.open leads in the next one.
        OptionSearchActivity.selectedStock = null;
    }

    /**
     * Runs after each test, even a failed one, so the instance started in setUp is stopped and the
     * next setUp can start its own.
     */
    @After
    public void tearDown() {
        standIn.stop();
    }

    // ---- helpers ----

    private static NewsContainerFragment openNewsTab() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its fragment manager and
        // tabs exist before the wait below.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // selectTab is called only once the home screen reports a current tab. That means its
        // first tab has been set up before we switch.
        StandIn.await(() -> home.getCurrentTag() != null);
        home.selectTab(MainActivity.TAG_NEWS);
        // Looks the fragment up by the same tag selectTab used. assertNotNull fails the test here,
        // with a clear cause, if the switch did not add it.
        NewsContainerFragment news = (NewsContainerFragment) home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_NEWS);
        assertNotNull(news);
        return news;
    }

    /** The news tab's page shown, once the pager has made it. */
    private static Fragment page(NewsContainerFragment news) throws InterruptedException {
        // The pager builds its pages lazily, so this waits until the shown page has a view. It
        // then reads currentPage again rather than a copy taken before the wait.
        StandIn.await(() -> news.currentPage().getView() != null);
        return news.currentPage();
    }

    /**
     * Throws NullPointerException if the page has no view yet, so callers pass a page returned by
     * page(...).
     */
    private static RecyclerView list(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Lays the list out 1080 px wide, which is wide enough for the rows these tests read.
     */
    private static View row(RecyclerView list, int position) {
        return row(list, position, 1080);
    }

    /** The row's view once the list is laid out width pixels wide. */
    private static View row(RecyclerView list, int position, int width) {
        // A RecyclerView binds view holders only during layout. Measuring and laying it out
        // exactly width by 4000 px makes the top rows exist. A position that falls below 4000 px
        // has no holder, and .itemView then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each call takes the next intent off Robolectric's queue of started activities, or returns
     * null if none is left. Consecutive calls therefore see starts in order, and a start read once
     * is gone.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Posts an empty JSON body to the test endpoint and unwraps its "data" object. Tests read its
     * "shown" and "reasons" members.
     */
    private JsonObject newsState() throws Exception {
        return standIn.post("stand-in/test/news-state", new JsonObject()).getAsJsonObject("data");
    }

    // ---- jobs ----

    /** The 7x24 page lists the HK flashes newest first with date headers and live prices; US switches. */
    @Test
    public void newsFlashByMarketWithLivePrices() throws Exception {
        NewsContainerFragment news = openNewsTab();
        // Index 4 is the flash page in this tab; the cast on the next line depends on that order.
        news.getPager().setCurrentItem(4, false);
        WeekNewsFragment flash = (WeekNewsFragment) page(news);
        RecyclerView rows = list(flash, R.id.newsRecyclerView);
        // The first check waits for the adapter, because the page's view can exist before its list
        // has one.
        StandIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 4);
        // The pause gives any second load of the first page time to arrive before the rows are
        // counted. Without it, a duplicate load could land after the check and go unseen.
        Thread.sleep(300);
        StandIn.await(() -> true);
        // The first show asks the first page once: no flash is listed twice.
        java.util.List<CharSequence> contents = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            contents.add(((TextView) row(rows, i).findViewById(R.id.tv_content)).getText());
        }
        // Four distinct texts among four rows means no flash appears twice. The list-size check
        // rules out a fifth row hidden by the set.
        assertEquals(4, new java.util.HashSet<>(contents).size());
        assertEquals(4, contents.size());
        View first = row(rows, 0);
        assertEquals("Tencent bought back 1.2 million shares today.", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        // Row 0 shows a date header and row 1 does not, so row 1 shares row 0's group. Row 2 shows
        // one again and opens a new group.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.tv_date).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.tv_date).getVisibility());
        // The first page's stocks are watched: Tencent's change comes from its quote.
        View chip = rows.findViewWithTag("hk007000");
        StandIn.await(() -> !((TextView) chip.findViewById(R.id.stock_chg_tv)).getText().toString().equals("0.00%"));

        // Switching the market radio reloads the same RecyclerView, so rows is still valid and its
        // count drops to the US list's 3.
        flash.getView().findViewById(R.id.radio_us).performClick();
        StandIn.await(() -> rows.getAdapter().getItemCount() == 3);
        assertEquals("Apple event date set", ((TextView) row(rows, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    /** A feed tab lists its news, pages on, reports what it showed; rows open the news and the stock. */
    @Test
    public void recommendedFeedPerTab() throws Exception {
        // Without a setCurrentItem call the tab shows its first page, a recommended feed.
        NewsContainerFragment news = openNewsTab();
        RecommendNewsFlash feed = (RecommendNewsFlash) page(news);
        RecyclerView rows = list(feed, R.id.mNewsRecyclerView);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 10);
        View pinned = row(rows, 0);
        assertEquals("Markets this week: what to watch", ((TextView) pinned.findViewById(R.id.news_title_tv)).getText().toString());
        // The pinned row's label is the place_top string resource, read from the fragment so the
        // check holds in any locale.
        assertEquals(feed.getString(R.string.place_top), ((TextView) pinned.findViewById(R.id.news_label_tv)).getText().toString());
        // The server counts the items the feed reported as shown; the wait ends when all 10
        // first-page items are counted. post throws a checked exception, so the lambda rethrows it
        // as an AssertionError.
        StandIn.await(() -> {
            try {
                return newsState().getAsJsonObject("shown").size() == 10;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Calling onLoadMore directly loads the second page without scrolling. It adds 5 rows,
        // taking the count from 10 to 15.
        feed.onLoadMore(null);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 15);
        // The last row of the first page carries the "read up to here" strip.
        assertEquals(View.VISIBLE, row(rows, 9).findViewById(R.id.ll_news_refresh).getVisibility());

        View tencent = row(rows, 1);
        // The row click starts InfoDetailActivity with the news id and the algorithm name as
        // extras. The same click also marks the item read in NewsReadStore.
        tencent.performClick();
        Intent detail = next(feed.getActivity());
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("r3002", detail.getStringExtra("key_id"));
        assertEquals("hot", detail.getStringExtra("key_algorithm"));
        // The item is taken from the adapter, cast to SlimAdapter, so the read state is checked on
        // the same NewsBean the row shows.
        assertTrue(newsread.NewsReadStore.getInstance().getReadState((NewsBean) ((com.fentalor.stock.views.recycler.SlimAdapter) rows.getAdapter()).getItem(1)).isRead());
        // A click on the row's stock area, rather than the whole row, opens StockDetailActivity
        // with a one-element id list.
        tencent.findViewById(R.id.stock_info_ll).performClick();
        StandIn.await(() -> true);
        Intent stock = next(feed.getActivity());
        assertEquals(StockDetailActivity.class.getName(), stock.getComponent().getClassName());
        assertEquals(Arrays.asList("hk00700"), stock.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS));

        // The IPO tab starts with the IPO guide row, which opens the new-stock centre.
        news.getPager().setCurrentItem(3, false);
        RecommendNewsFlash ipo = (RecommendNewsFlash) page(news);
        RecyclerView ipoRows = list(ipo, R.id.mNewsRecyclerView);
        StandIn.await(() -> ipoRows.getAdapter() != null && ipoRows.getAdapter().getItemCount() == 3);
        row(ipoRows, 0).performClick();
        assertEquals(NewStockCenterActivity.class.getName(), next(ipo.getActivity()).getComponent().getClassName());
    }

    /** A feed tab left while its first load is pending loads when it is shown again. */
    @Test
    public void feedLeftDuringFirstLoadLoadsOnReturn() throws Exception {
        NewsContainerFragment news = openNewsTab();
        // Waiting for the first page's view first makes sure the pager exists before the quick
        // switches below.
        page(news);
        // Going 1, 0, 1 without waiting leaves page 1 while its first load may still be running,
        // then returns to it. The final wait passes only if that page ends with its 3 rows.
        news.getPager().setCurrentItem(1, false);
        news.getPager().setCurrentItem(0, false);
        news.getPager().setCurrentItem(1, false);
        RecyclerView rows = list(page(news), R.id.mNewsRecyclerView);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 3);
    }

    /** News detail: a feed row opens the news item's title, time, source and text. */
    @Test
    public void feedRowOpensNewsDetail() throws Exception {
        RecommendNewsFlash feed = (RecommendNewsFlash) page(openNewsTab());
        RecyclerView rows = list(feed, R.id.mNewsRecyclerView);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 10);
        row(rows, 1).performClick();
        // The detail activity is built from the very intent the row click started, so it gets the
        // id and algorithm extras the feed set.
        Activity detail = Robolectric.buildActivity(InfoDetailActivity.class, next(feed.getActivity())).setup().get();
        TextView content = detail.findViewById(R.id.tv_content);
        // The text ends with the source, a blank line and the body; the next assertion checks that
        // the title line comes first.
        StandIn.await(() -> content.getText().toString().endsWith("HK Wire\n\nTencent plans six new titles for 2027, two of them mobile ports of PC games."));
        assertTrue(content.getText().toString().startsWith("Tencent's games pipeline for 2027\n"));
    }

    /** A flash row's "not interested" popup sends the chosen reasons and drops the flash for good. */
    @Test
    public void notInterestedFeedback() throws Exception {
        NewsContainerFragment news = openNewsTab();
        news.getPager().setCurrentItem(4, false);
        WeekNewsFragment flash = (WeekNewsFragment) page(news);
        RecyclerView rows = list(flash, R.id.newsRecyclerView);
        StandIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 4);
        // The count is kept so that removal of exactly one row can be checked after the submit.
        int before = rows.getAdapter().getItemCount();
        row(rows, 2).findViewById(R.id.iv_feedback).performClick();
        // Robolectric's shadow application keeps the last popup shown, which is the one the
        // feedback icon just opened.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView reasons = popup.getContentView().findViewById(R.id.recycler_view);
        List<String> texts = new java.util.ArrayList<>();
        // Each reason is a CheckBox row, laid out through row() so its holder exists before its
        // text is read.
        for (int i = 0; i < reasons.getAdapter().getItemCount(); i++) {
            texts.add(((CheckBox) row(reasons, i)).getText().toString());
        }
        // containsAll ignores order and extra reasons. Two of the expected texts are built from
        // stock names in the flash.
        assertTrue(texts.containsAll(Arrays.asList("看过了", "内容质量差", "不喜欢Meituan", "不喜欢Alibaba")));
        ((CheckBox) row(reasons, 1)).setChecked(true);
        TextView submit = popup.getContentView().findViewById(R.id.inverse_feedback_tv);
        assertEquals("确定", submit.getText().toString());
        submit.performClick();
        assertFalse(popup.isShowing());
        // The row is gone right after the submit, before the server has answered. The server's
        // copy is checked separately below.
        assertEquals(before - 1, rows.getAdapter().getItemCount());
        // Waits until the server holds reasons under the dropped flash's id, f2003. The next line
        // checks that the first reason stored is the one checked.
        StandIn.await(() -> {
            try {
                return newsState().getAsJsonObject("reasons").has("f2003");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("内容质量差", newsState().getAsJsonObject("reasons").getAsJsonArray("f2003").get(0).getAsString());
        // A reload lists 3 rows, one fewer than the first 4, so the server keeps the flash out of
        // later lists as well.
        flash.refreshData();
        StandIn.await(() -> rows.getAdapter().getItemCount() == 3);
    }

    /** Dropping every flash as not interested leaves an empty list that still lays out. */
    @Test
    public void droppingEveryFlashLeavesEmptyList() throws Exception {
        NewsContainerFragment news = openNewsTab();
        news.getPager().setCurrentItem(4, false);
        RecyclerView rows = list(page(news), R.id.newsRecyclerView);
        StandIn.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);
        // Each pass opens the popup on row 0 and submits with no reason checked, which removes
        // that row. If a submit failed to remove its row, this loop would not end.
        while (rows.getAdapter().getItemCount() > 0) {
            row(rows, 0).findViewById(R.id.iv_feedback).performClick();
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.inverse_feedback_tv).performClick();
        }
        // laidOut lays the emptied list out before its count is read, so the check also covers
        // layout with zero rows.
        assertEquals(0, StandIn.laidOut(rows).getAdapter().getItemCount());
    }

    /** A text longer than the lines given is cut with "..." before it is drawn. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ellipsizeCutsToLines() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setId(R.id.tv_content);
        text.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen");
        activity.setContentView(text);
        // Width is fixed at 200 px and height is unspecified, so the text wraps to as many lines
        // as it needs. The check after layout makes sure there are more than 2 to cut.
        text.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        text.layout(0, 0, 200, text.getMeasuredHeight());
        assertTrue(text.getLineCount() > 2);
        TextEllipsizeUtils.ellipsize(text, 2);
        // The cut is applied before drawing, so the text is read only after the pre-draw listeners
        // have been dispatched by hand.
        text.getViewTreeObserver().dispatchOnPreDraw();
        assertTrue(text.getText().toString().endsWith("..."));
        // The input string is 88 characters long. A length under 80 ending in "..." shows that
        // words were dropped, not just a suffix added.
        assertTrue(text.getText().length() < 80);
    }

    /** The news tab's app bar uses FixBounceBehavior, whose scroller is the one its fling runs on. */
    @Test
    public void appBarBounceFixHoldsTheFlingScroller() throws Exception {
        NewsContainerFragment news = openNewsTab();
        View bar = news.getView().findViewById(R.id.ll_news_tabs);
        // Walks up from the tab strip to the nearest AppBarLayout. If none is found, the cast
        // throws at the root's parent.
        while (!(bar instanceof AppBarLayout)) {
            bar = (View) bar.getParent();
        }
        // The behavior is read from the bar's CoordinatorLayout params, which is where the layout
        // attached it.
        Object behavior = ((CoordinatorLayout.LayoutParams) bar.getLayoutParams()).getBehavior();
        assertTrue(behavior instanceof FixBounceBehavior);
        // Both fields are named "scroller": one declared on FixBounceBehavior and one three
        // superclasses up. Reflection with setAccessible reads the private values on the same
        // behavior object.
        Field own = FixBounceBehavior.class.getDeclaredField("scroller");
        own.setAccessible(true);
        Field header = FixBounceBehavior.class.getSuperclass().getSuperclass().getSuperclass().getDeclaredField("scroller");
        header.setAccessible(true);
        assertNotNull(own.get(behavior));
        // assertSame requires one object in both fields, not two equal scrollers, so a fling
        // started through the ancestor runs on the scroller FixBounceBehavior holds.
        assertSame(own.get(behavior), header.get(behavior));
    }

    /** The option gate asks, in order, for login, the US quote statement and the option quote level. */
    @Test
    public void optionGateAndEntry() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Stock aapl = Stock.newStock("us", "AAPL", "Apple");
        // With no user logged in, open starts LoginActivity, whatever stock is passed.
        OptionSearchActivity.open(home, 1, aapl);
        assertEquals(com.fentalor.stock.module.user.LoginActivity.class.getName(), next(home).getComponent().getClassName());
        standIn.loginChen();
        // After login but without the quote statement, open starts UsQuoteStatementActivity
        // instead.
        OptionSearchActivity.open(home, 1, null);
        assertEquals(UsQuoteStatementActivity.class.getName(), next(home).getComponent().getClassName());
        // With extend status 2, the statement step passes. Lacking the option quote level, open
        // starts no activity and shows a dialog, so next() is null.
        SingleManager.getUserInfo().setExtendStatus(2);
        OptionSearchActivity.open(home, 1, null);
        assertNull(next(home));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // Grants quote level 2 on market "uso" to user 10000001 on the server. refreshUserInfo
        // then fetches it, and the wait ends once the local user info reports level 2.
        JsonObject level = new JsonObject();
        level.addProperty("uuid", 10000001);
        level.addProperty("market", "uso");
        level.addProperty("level", 2);
        standIn.post("stand-in/test/quote-permission", level);
        com.fentalor.stock.utils.UserUtil.refreshUserInfo();
        StandIn.await(() -> SingleManager.getUserInfo().getUSOQuotePermission() == 2);
        // Extend status is set again after the refresh, so the next open meets the same statement
        // state as before.
        SingleManager.getUserInfo().setExtendStatus(2);
        OptionSearchActivity.open(home, 1, null);
        Intent search = next(home);
        assertEquals(OptionSearchActivity.class.getName(), search.getComponent().getClassName());
        // The first argument of open arrives in the search intent as the from_trade extra, here 1.
        assertEquals(1, search.getIntExtra("from_trade", 0));
        // A chosen underlying is remembered and opens its chain directly.
        OptionSearchActivity.open(home, 1, aapl);
        // With a stock given, open goes straight to OptionChainActivity. key_stock_id joins the
        // market and the code: "us" plus "AAPL" gives "usAAPL".
        Intent chain = next(home);
        assertEquals(OptionChainActivity.class.getName(), chain.getComponent().getClassName());
        assertEquals("usAAPL", chain.getStringExtra("key_stock_id"));
    }

    /** The search lists US underlyings for the typed text; a pick opens its chain and is kept in the history. */
    @Test
    public void optionUnderlyingSearchWithHistory() throws Exception {
        OptionSearchActivity search = Robolectric.buildActivity(OptionSearchActivity.class,
                new Intent().putExtra("from_trade", 0)).setup().get();
        // Before any text is typed, the empty view is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());
        ((EditText) search.findViewById(R.id.search_key_et)).setText("AAPL");
        RecyclerView rows = search.findViewById(R.id.recycler_view);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(search.getString(R.string.search_result), ((TextView) search.findViewById(R.id.history_header_tv)).getText().toString());
        assertEquals("Apple", ((TextView) row(rows, 0).findViewById(R.id.tv_name)).getText().toString());
        row(rows, 0).performClick();
        Intent chain = next(search);
        assertEquals(OptionChainActivity.class.getName(), chain.getComponent().getClassName());
        assertEquals("usAAPL", chain.getStringExtra("key_stock_id"));
        // A pick both starts the chain and finishes the search activity.
        assertTrue(search.isFinishing());
        // The pick is saved under KEY_OPTION_SEARCH in shared preferences; the wait ends once that
        // saved value contains the code.
        StandIn.await(() -> com.yx.basic.utils.SharedPrefsUtils.getTools().getString("KEY_OPTION_SEARCH", "").contains("AAPL"));

        // A new search with no typed text lists the saved history: one row with a delete icon.
        // Deleting it empties the list.
        OptionSearchActivity again = Robolectric.buildActivity(OptionSearchActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.recycler_view);
        assertEquals(1, history.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(history, 0).findViewById(R.id.iv_delete).getVisibility());
        row(history, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(0, history.getAdapter().getItemCount());
    }

    /**
     * Builds the home activity only to capture the intent OptionChainActivity.open starts, then
     * builds the chain activity from that intent. tStyle chooses the T-style page or the list
     * page.
     */
    private static OptionChainActivity openChain(boolean tStyle) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        OptionChainActivity.open(home, Stock.newStock("us", "AAPL", "Apple"), tStyle, 0);
        return Robolectric.buildActivity(OptionChainActivity.class, next(home)).setup().get();
    }

    /**
     * Waits until the fragment under that tag ("call" or "put") is both added and has a view,
     * since its list is read right after.
     */
    private static Fragment side(OptionChainActivity chain, String tag) throws InterruptedException {
        StandIn.await(() -> chain.getSupportFragmentManager().findFragmentByTag(tag) != null
                && chain.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return chain.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list page shows the calls at the nearest maturity; the filter and another maturity reload it. */
    @Test
    public void optionChainListWithStrikeFilter() throws Exception {
        OptionChainActivity chain = openChain(false);
        OptionChainFragment calls = (OptionChainFragment) side(chain, "call");
        RecyclerView rows = list(calls, R.id.recycler_view);
        // Three calls at the nearest maturity; position 0 holds the lowest strike, 190, and
        // position 2 the 210 call.
        StandIn.await(() -> rows.getAdapter().getItemCount() == 3);
        OptionAdapter adapter = (OptionAdapter) rows.getAdapter();
        assertEquals(190.0, adapter.getItems().get(0).getStrikePrice(), 1e-9);
        assertEquals("AAPL 2027-01-15 210 Call", ((TextView) row(rows, 2).findViewById(R.id.tv_name)).getText().toString());
        // Two maturity views are expected; their children are clicked later to switch maturity.
        StandIn.await(() -> ((android.widget.LinearLayout) chain.findViewById(R.id.ll_maturities)).getChildCount() == 2);

        TextView filter = calls.getView().findViewById(R.id.tv_filter);
        filter.performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's list of limits sits two ViewGroup levels down in its content view. Position
        // 2 is the choice whose label the filter then shows, the all string.
        RecyclerView limits = (RecyclerView) ((android.view.ViewGroup) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
        row(limits, 2).performClick();
        assertEquals(chain.getString(R.string.all), filter.getText().toString());
        StandIn.await(() -> rows.getAdapter().getItemCount() == 3);

        // The put tab adds the put fragment and hides the calls one, so calls keeps its view and
        // adapter for the return below.
        chain.findViewById(R.id.tv_tab_put).performClick();
        OptionChainFragment puts = (OptionChainFragment) side(chain, "put");
        RecyclerView putRows = list(puts, R.id.recycler_view);
        StandIn.await(() -> putRows.getAdapter().getItemCount() == 3);
        // The first put is the 190 strike, matching the calls' ascending order.
        assertEquals("AAPL270115P190", ((OptionAdapter) putRows.getAdapter()).getItems().get(0).getCode());
        assertTrue(calls.isHidden());

        chain.findViewById(R.id.tv_tab_call).performClick();
        ((android.widget.LinearLayout) chain.findViewById(R.id.ll_maturities)).getChildAt(1).performClick();
        StandIn.await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("AAPL270219C200", adapter.getItems().get(0).getCode());
    }

    /** The T-style page lists the calls with linked sideways scrolling; a tap opens the contract. */
    @Test
    public void optionChainCallPutList() throws Exception {
        OptionChainActivity chain = openChain(true);
        OptionChainCallPutFragment calls = (OptionChainCallPutFragment) side(chain, "call");
        RecyclerView rows = list(calls, R.id.recycler_view);
        StandIn.await(() -> rows.getAdapter().getItemCount() == 3);
        OptionChainAdapter adapter = (OptionChainAdapter) rows.getAdapter();
        // The T-style adapter keeps 200 as its anchor price.
        assertEquals(200.0, adapter.getAnchorPrice(), 1e-9);
        // The row is laid out 300 px wide and the header 300 by 100 px, so both have room to
        // scroll sideways.
        View first = row(rows, 0, 300);
        LinkHorizontalScrollView header = calls.getView().findViewById(R.id.horizontal_scroll_view);
        header.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 300, 100);
        // Scrolling the header to x = 60 moves the row's own link scroll view to 60 as well, which
        // is the linked scrolling checked next.
        header.scrollTo(60, 0);
        assertEquals(60, ((LinkHorizontalScrollView) first.findViewById(R.id.link_scroll_view)).getScrollX());
        first.performClick();
        Intent contract = next(chain);
        assertEquals(StockDetailActivity.class.getName(), contract.getComponent().getClassName());
        // A contract's stock id is "usoption" plus its code, passed as a one-element list.
        assertEquals(Arrays.asList("usoptionAAPL270115C190"), contract.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS));

        chain.findViewById(R.id.tv_tab_put).performClick();
        OptionChainCallPutFragment puts = (OptionChainCallPutFragment) side(chain, "put");
        RecyclerView putRows = list(puts, R.id.recycler_view);
        StandIn.await(() -> putRows.getAdapter().getItemCount() == 3);
        // The put list is sorted by strike, so position 2 of three is the 210 put.
        assertEquals("AAPL270115P210", ((OptionChainAdapter) putRows.getAdapter()).getSortedList().get(2).getCode());
    }

    // ---- rules and error paths ----

    /** The flash pages by offset up to the request time; "a" is the A-share markets, and only the build's markets count. */
    @Test
    public void newsFlashPagingRules() throws Exception {
        InformationLoader loader = new InformationLoader();
        // A fixed request time in seconds, so the pages below do not depend on the clock.
        long dec14noon = 1797249600L;
        // A page size of 1 returns one flash and offset 1. The next request passes that offset
        // back and gets the following flash.
        NewsFlashListResponse page = StandIn.call(loader.getNewsFlashList(0, dec14noon, 1, null, "hk", "hk,us,sz,sh", 0)).getData();
        assertEquals(1, page.getNewsFlashList().size());
        assertEquals("f2003", page.getNewsFlashList().get(0).getNewsId());
        assertEquals(1, page.getOffset());
        // Asking for up to 30 from offset 1 returns only one, so two HK flashes exist up to that
        // time.
        NewsFlashListResponse second = StandIn.call(loader.getNewsFlashList(page.getOffset(), dec14noon, 30, null, "hk", "hk,us,sz,sh", 0)).getData();
        assertEquals(1, second.getNewsFlashList().size());
        assertEquals("f2004", second.getNewsFlashList().get(0).getNewsId());
        // Market "a" returns 2 flashes when the markets list holds sz and sh. With only "hk,us" it
        // returns none.
        List<NewsFlash> a = StandIn.call(loader.getNewsFlashList(0, System.currentTimeMillis() / 1000, 30, null, "a", "hk,us,sz,sh", 0)).getData().getNewsFlashList();
        assertEquals(2, a.size());
        assertEquals(0, StandIn.call(loader.getNewsFlashList(0, System.currentTimeMillis() / 1000, 30, null, "a", "hk,us", 0)).getData().getNewsFlashList().size());
    }

    /** A feed pages on after the last item's time and id; language 1 gives the traditional titles. */
    @Test
    public void feedCursorAndLanguage() throws Exception {
        InformationLoader loader = new InformationLoader();
        // Tab 1002 with no cursor, time 0 and language 1 returns 3 items with traditional titles.
        RecommendNewsFlashResponse first = (RecommendNewsFlashResponse) StandIn.call(loader.getRecommendFlashNews(1002, null, 0, 1)).getData();
        assertEquals(3, first.getNewsBeanList().size());
        assertEquals("騰訊2027年遊戲管線", first.getNewsBeanList().get(0).getTitle());
        NewsBean last = first.getNewsBeanList().get(1);
        // The cursor is the second item's id and publish time, in language 0; one item, r3005,
        // follows it.
        RecommendNewsFlashResponse after = (RecommendNewsFlashResponse) StandIn.call(
                loader.getRecommendFlashNews(1002, last.getNewsId(), last.getPublishTime(), 0)).getData();
        assertEquals(1, after.getNewsBeanList().size());
        assertEquals("r3005", after.getNewsBeanList().get(0).getNewsId());
    }

    /** Feedback on a news item the server does not have is refused. */
    @Test
    public void feedbackOnUnknownNewsIsRefused() throws Exception {
        // An id the server has no news for gets a failed response with code 404.
        BaseResponse response = StandIn.call(new InformationLoader().newsFeedback("nope", Arrays.asList("看过了")));
        assertFalse(response.isSuccess());
        assertEquals(404, response.getCode());
    }

    /** Offline, a feed that failed to load keeps showing the no-network view. */
    @Test
    public void offlineFeedShowsTimeoutView() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection. The feed path also fails with
        // code 500, given 10 as its third argument.
        shadowOf(cm).setActiveNetworkInfo(null);
        standIn.server.fail("news/api/recommend-news/v1", 500, 10);
        NewsContainerFragment news = openNewsTab();
        RecommendNewsFlash feed = (RecommendNewsFlash) page(news);
        StateLayout state = feed.getView().findViewById(R.id.state_layout);
        // The wait ends once the feed shows its no-network view; the empty view must then be
        // hidden.
        StandIn.await(() -> state.findViewById(R.id.tv_timeout).isShown());
        assertFalse(state.getEmptyView().isShown());
    }

    /** Mode 2 takes the strikes nearest the price, mode 0 the strikes from the price up; both sides come back. */
    @Test
    public void optionChainModes() throws Exception {
        Stock aapl = Stock.newStock("us", "AAPL");
        // blockingGet waits for the stream's single result. With price 201, only one call comes
        // back, and the first put is the 200 strike, the nearest of 190, 200 and 210.
        OptionChainStream near = QuoteModelHelper.getQuoteManager().requestStream(
                QuoteManager.buildOptionChainStream(aapl, 20270115L, 201.0, 1, 2, 0)).blockingGet();
        assertEquals(1, near.getCall().size());
        assertEquals(200.0, near.getPut().get(0).getStrikePrice(), 1e-9);
        // With price 195 the chain starts at the first strike above it: calls 200 and 210, so two
        // calls beginning at 200, and two puts.
        OptionChainStream up = QuoteModelHelper.getQuoteManager().requestStream(
                QuoteManager.buildOptionChainStream(aapl, 20270115L, 195.0, 0, 0, 0)).blockingGet();
        assertEquals(2, up.getCall().size());
        assertEquals(200.0, up.getCall().get(0).getStrikePrice(), 1e-9);
        assertEquals(2, up.getPut().size());
    }
}
