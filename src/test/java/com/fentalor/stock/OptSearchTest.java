/*
 * Robolectric tests that drive MainActivity's watch-list tab, the watch-list editor and settings,
 * stock search, photo import and the K-line compare screens. They check both what the screens show
 * and what they leave in the shared OptStockManager. setUp starts a StandIn whose server data the
 * tests read and change mid-test, and tearDown stops quotes and then that server. The main looper
 * is paused, so the tests idle it after clicks and touches, and they wait through StandIn.await
 * for anything the server sends. The manager, the RxBus and the user info come from SingleManager
 * and outlive a test instance, so setUp re-inits the manager and home() posts a group reset.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.banner.BannersFragment;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.MultiKlineActivity;
import com.fentalor.stock.module.quote.kcompare.KCompareSelectActivity;
import com.fentalor.stock.module.quote.optional.OptStockContainerFragment;
import com.fentalor.stock.module.quote.optional.OptStockEditActivity;
import com.fentalor.stock.module.quote.optional.OptStockSettingsActivity;
import com.fentalor.stock.module.quote.optional.views.OptionQuoteGuideView;
import com.fentalor.stock.module.quote.search.AlbumActivity;
import com.fentalor.stock.module.quote.search.GalleryActivity;
import com.fentalor.stock.module.quote.search.PhotoReviewActivity;
import com.fentalor.stock.module.quote.search.PictureToLoadStockActivity;
import com.fentalor.stock.module.quote.search.SearchActivity;
import com.fentalor.stock.module.quote.search.adpter.AlbumAdapter;
import com.fentalor.stock.module.quote.search.adpter.SearchResultAdapter;
import com.fentalor.stock.module.quote.search.api.SearchResponse;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.view.MultiKlineView;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.recycler.inject.IViewInjector;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.album.data.AlbumFile;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptListAction;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import event.StockSelectedEvent;
import searchitem.SearchItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Watch list, stock search and K-line comparison from MainActivity's watch-list tab or
 * the screens' own starts, against the stand-in (quotes.json, users.json, optstock.json).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptSearchTest {

    private static final Stock TENCENT = Stock.newStock("hk", "00700", "Tencent");
    private static final Stock APPLE = Stock.newStock("us", "AAPL", "Apple");
    private StandIn standIn;
    /**
     * The manager is the shared instance from SingleManager, not one made per test. Stocks a test
     * adds before building a screen are therefore what that screen later lists, and what the
     * assertions read back.
     */
    private final OptStockManager manager = SingleManager.getOptStockManager();

    @Before
    public void setUp() throws Exception {
        // A fresh StandIn for each test, kept in a field so that tearDown can stop it and tests
        // can change its server data while screens run.
        standIn = StandIn.start();
        // The first MainActivity of the test JVM fetches the start-up config, whose default watch list
        // would go in front of the stocks a test puts there; here the server names none.
        standIn.server.data("config").add("defaultWatchList", new com.google.gson.JsonObject());
        // The manager is re-initialised after the config change above and before any test adds
        // stocks.
        manager.forceInit();
    }

    @After
    public void tearDown() {
        // Quote updates are stopped first, while the server still answers; the server goes down
        // after.
        manager.stopAllQuote();
        standIn.stop();
    }

    // ---- helpers ----

    private MainActivity home() throws Exception {
        // setup() runs the activity to resumed. With the looper paused, the watch-list container
        // may not be showing yet, so the await below waits for it.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> container(home) != null && container(home).isShowing());
        // the selected group outlives the screen: back to "all" as the app's reset does
        SingleManager.getRxBus().post(new events.ResetOptGroupEvent());
        // The looper is paused, so the posted reset is handled only when it is idled here. Without
        // this, the first page a test reads could still be a group selected by an earlier test.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static OptStockContainerFragment container(MainActivity home) {
        // Gives null until MainActivity has added the fragment under TAG_OPTSTOCKS, which is why
        // home() checks for null before calling isShowing.
        return (OptStockContainerFragment) home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_OPTSTOCKS);
    }

    /** The list of the watch list's "all" page. */
    private static RecyclerView shownList(MainActivity home) {
        // Group id 0 is the "all" page, the group the tests fill with addStock(0, ...).
        return shownList(home, 0);
    }

    private static RecyclerView shownList(MainActivity home, int groupId) {
        return onPage(home, groupId, R.id.recycler_view);
    }

    /** A view of the watch list's page of that group. */
    private static <T extends View> T onPage(MainActivity home, int groupId, int id) {
        // Scans the container's child fragments, which are the pager's pages. A page matches only
        // if its view exists, its arguments carry group_id, and it holds the wanted view. Because
        // the default is -1, a page without a group_id never matches, not even for id 0. Pages the
        // pager has not created yet are missed, so callers select the tab and await a non-null
        // result.
        for (Fragment page : container(home).getChildFragmentManager().getFragments()) {
            if (page.getView() != null && page.getArguments() != null && page.getArguments().getInt("group_id", -1) == groupId
                    && page.getView().findViewById(id) != null) {
                return page.getView().findViewById(id);
            }
        }
        // null means no created page fits yet; every caller polls or awaits until it doesn't.
        return null;
    }

    private static void layout(View view) {
        // Exact 1080 by 1920 specs give the whole tree a fixed screen size. RecyclerView then
        // binds the rows in that area, which is what lets findViewHolderForAdapterPosition return
        // them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** A finger on a row of the list: a tap, or a press held long enough for a long press. */
    private static void touch(RecyclerView list, int position, boolean longPress, int childId) {
        // The root is laid out, not only the list, so the list gets its screen size from its
        // parents.
        layout(list.getRootView());
        // the window's next frame lays the list out again at the screen's size: place the finger after it,
        // or a long press (which lets frames run) lands beside the row
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        // position is an adapter position; that row must be laid out for a view holder to come
        // back.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // childId 0 means the row itself, and every call in this class passes 0.
        View target = childId == 0 ? row : row.findViewById(childId);
        android.graphics.Rect rect = new android.graphics.Rect();
        target.getDrawingRect(rect);
        // The drawing rect is in the target's own coordinates; offsetting it gives the point in
        // the list's coordinates that dispatchTouchEvent expects. For example, a row at top 200
        // with height 100 gets centre y 250.
        list.offsetDescendantRectToMyCoords(target, rect);
        // Both events carry the same down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        if (longPress) {
            // 700 ms of main-looper time lets the long-press check posted by ACTION_DOWN run
            // before the finger lifts. A tap skips this, so the up arrives at once and counts as a
            // click.
            ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        // Runs the click or menu work that ACTION_UP posted, since the looper is paused.
        ShadowLooper.idleMainLooper();
    }

    private static void confirmDialog() {
        // Clicks confirm on the newest dialog, so callers idle first to make sure the dialog they
        // mean is the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.yx_dialog_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static File textFile(String text) throws Exception {
        // The file carries a .jpg name but ASCII text. The photo tests pick it as an image and
        // expect the codes in its text to come back as review rows.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    // ---- jobs ----

    @Test
    public void watchListHomeShowsGroupTabsMarqueeAndBanner() throws Exception {
        MainActivity home = home();
        ViewPager pager = container(home).getView().findViewById(R.id.view_pager);
        // A guest sees all, HK, US, A-shares and funds; holdings need a login.
        assertEquals(5, pager.getAdapter().getCount());
        NotificationBar bar = container(home).getView().findViewById(R.id.notification_view);
        // The marquee and the banners both fill after start-up, so their counts of two are awaited
        // rather than read at once.
        StandIn.await(() -> bar.getMarqueeList().size() == 2);
        BannersFragment banners = (BannersFragment) container(home).getChildFragmentManager().findFragmentById(R.id.bannerContainer);
        StandIn.await(() -> banners.getBannerCount() == 2);
        ViewPager bannerPager = banners.getView().findViewById(R.id.banner_pager);
        bannerPager.getChildAt(0).performClick();
        // The banner's key_url starts with the server's own url, so the link follows whatever
        // address the server runs on.
        assertEquals(standIn.server.url() + "transaction/marketing/quotes.html#/index",
                shadowOf(home).getNextStartedActivity().getStringExtra("key_url"));
        container(home).getView().findViewById(R.id.edit_button).performClick();
        // The edit button's answer is not immediate, so 600 ms of looper time is idled before
        // looking for the dialog.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull("a guest is asked to log in first", ShadowDialog.getLatestDialog());
        // A guest's edit tap starts no activity; only the login dialog appears.
        assertTrue(shadowOf(home).getNextStartedActivity() == null);
    }

    /** Signing in swaps the guest's watch list for the user's, with a Holdings tab of the user's positions; signing out swaps back. */
    @Test
    public void watchListFollowsTheSignedInUser() throws Exception {
        // Added as a guest before the screen exists. The "all" list then counts 2, one row more
        // than its stocks, as every home list here does.
        manager.addStock(0, APPLE);
        MainActivity home = home();
        StandIn.await(() -> shownList(home) != null && shownList(home).getAdapter().getItemCount() == 2);
        standIn.loginChen();
        ViewPager pager = container(home).getView().findViewById(R.id.view_pager);
        // Seven tabs is two more than a guest's five; the account in
        // delayGuideLineOpensTheQuotesPage gets six. Three held stocks show that the user's
        // positions have loaded.
        StandIn.await(() -> pager.getAdapter().getCount() == 7 && manager.getStocks(OptGroup.ID_HOLD).size() == 3);
        // The guest's stock is absent from the signed-in list: the lists are swapped, not merged.
        assertFalse(manager.isOptStock(APPLE));
        // Index 4 is the holdings tab. Selecting it makes the pager create that page, so onPage
        // can find it.
        pager.setCurrentItem(4);
        // Four rows for three held stocks, the same one extra row as the "all" list.
        StandIn.await(() -> shownList(home, OptGroup.ID_HOLD) != null && shownList(home, OptGroup.ID_HOLD).getAdapter().getItemCount() == 4);
        TextView first = StandIn.row(shownList(home, OptGroup.ID_HOLD), 0).findViewById(R.id.stock_name);
        // The holdings row shows the name in capitals, unlike the quote name that
        // groupListShowsItsStocksWithQuotes reads.
        assertEquals("TENCENT", first.getText().toString());

        UserUtil.logoutSilently();
        // After a silent logout the tab count falls back to five, and the guest's own stock
        // returns.
        StandIn.await(() -> pager.getAdapter().getCount() == 5);
        assertTrue(manager.isOptStock(APPLE));
    }

    @Test
    public void groupListShowsItsStocksWithQuotes() throws Exception {
        manager.addStock(0, APPLE);
        manager.addStock(0, TENCENT);
        MainActivity home = home();
        // Two stocks give three rows.
        StandIn.await(() -> shownList(home) != null && shownList(home).getAdapter().getItemCount() == 3);
        RecyclerView list = shownList(home);
        StandIn.await(() -> manager.getQuoteInfo(TENCENT.getId()) != null);
        // Row 0 is the HK stock: it was added last, and later additions are listed first.
        layout(list.getRootView());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stock_name);
        TextView price = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_price);
        assertEquals("Tencent", name.getText().toString());
        // The price starts as "--", so any other text means it was bound from the quote that
        // arrived.
        StandIn.await(() -> !"--".contentEquals(price.getText()));
    }

    /** Li's ended HK quotes put the notice on the HK page; once they are renewed, its tap takes it away. */
    @Test
    public void quotesEndedNoticeGoesWhenItsTapFindsThemRenewed() throws Exception {
        standIn.login("86", "13800000003", "Passw0rd3");
        MainActivity home = home();
        ((ViewPager) container(home).getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        StandIn.await(() -> onPage(home, 1, R.id.option_notice_bar) != null);
        NotificationBar bar = onPage(home, 1, R.id.option_notice_bar);
        StandIn.await(() -> !bar.getMarqueeList().isEmpty());
        // The server data changes only after the notice has shown. Only a fresh fetch, made after
        // this point, can see the renewed HK quotes.
        standIn.server.data("users").getAsJsonArray("users").get(2).getAsJsonObject()
                .getAsJsonObject("quoteExpiry").addProperty("hk", "2099-01-01");
        ((android.view.ViewGroup) bar.findViewById(R.id.marquee_view)).getChildAt(0).performClick();
        // An empty marquee shows that the tap fetched again and found the quotes no longer ended.
        StandIn.await(() -> bar.getMarqueeList().isEmpty());
    }

    /** The delay guide's line sends a guest to the login, a signed-in user to its market's quotes page. */
    @Test
    public void delayGuideLineOpensTheQuotesPage() throws Exception {
        MainActivity home = home();
        ViewPager pager = container(home).getView().findViewById(R.id.view_pager);
        StandIn.await(() -> onPage(home, 0, R.id.v_account_guide) != null);
        ((OptionQuoteGuideView) onPage(home, 0, R.id.v_account_guide)).getMarquee().getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        standIn.login("86", "13800000003", "Passw0rd3");
        // This account gets six tabs, one more than a guest, and the guide must be found again on
        // the rebuilt page before the second tap.
        StandIn.await(() -> pager.getAdapter().getCount() == 6 && onPage(home, 0, R.id.v_account_guide) != null);
        ((OptionQuoteGuideView) onPage(home, 0, R.id.v_account_guide)).getMarquee().getChildAt(1).performClick();
        assertTrue(shadowOf(home).getNextStartedActivity().getStringExtra("key_url").endsWith("quotes.html#/index?market=us"));
    }

    @Test
    public void tapOpensTheStockPage() throws Exception {
        manager.addStock(0, TENCENT);
        MainActivity home = home();
        StandIn.await(() -> shownList(home) != null && shownList(home).getAdapter().getItemCount() == 2);
        // A plain tap on row 0, the only stock in the list.
        touch(shownList(home), 0, false, 0);
        StandIn.await(() -> true);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives a list of ids that holds just the tapped stock.
        assertEquals(Arrays.asList(TENCENT.getId()), next.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS));
    }

    @Test
    public void longPressMenuPinsAndDeletes() throws Exception {
        manager.addStock(0, APPLE);
        manager.addStock(0, TENCENT);
        MainActivity home = home();
        // The US stock was added first, so a non-zero index shows that later additions are listed
        // above it.
        StandIn.await(() -> shownList(home) != null && apple(home) > 0);
        StandIn.await(() -> shownList(home).getAdapter().getItemCount() == 3);
        touch(shownList(home), apple(home), true, 0);
        // The menu is a PopupWindow, so it is fetched from the application's shadow rather than
        // from the activity.
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.menu_top).performClick();
        // menu_top moves the stock to the head of group 0 in the manager; the list follows
        // afterwards and is awaited next.
        StandIn.await(() -> manager.getStocks(0).get(0).equals(APPLE));
        StandIn.await(() -> apple(home) == 0);
        // Row 0 is now the US stock, so each of the following long presses targets it.
        touch(shownList(home), 0, true, 0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_share).performClick();
        ShadowLooper.idleMainLooper();
        // The dismiss matters: it leaves the delete dialog, not this one, as the latest dialog for
        // confirmDialog.
        assertTrue("a guest is asked to log in before sharing", ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        touch(shownList(home), 0, true, 0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_edit).performClick();
        // Edit starts OptStockEditActivity with the pressed stock's id as stock_id.
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(OptStockEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(APPLE.getId(), edit.getStringExtra("stock_id"));
        touch(shownList(home), 0, true, 0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
        // Idling lets the delete dialog show before confirmDialog clicks its confirm button.
        ShadowLooper.idleMainLooper();
        confirmDialog();
        // Only the pressed stock goes; the other stays on the watch list.
        StandIn.await(() -> !manager.isOptStock(APPLE) && manager.isOptStock(TENCENT));
    }

    private static int apple(MainActivity home) {
        // Position of the US stock in the "all" list, found through the adapter's indexOfStock.
        return ((com.fentalor.stock.module.quote.optional.adapter.OptStockAdapter) shownList(home).getAdapter()).indexOfStock(APPLE.getId());
    }

    @Test
    public void editorOpensOnTheGroupWithTheStockPicked() throws Exception {
        manager.addStock(0, APPLE);
        manager.addStock(0, TENCENT);
        // The extras name the stock to preselect and the group, id 0 "All", to open on.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OptStockEditActivity.class)
                .putExtra("stock_id", APPLE.getId()).putExtra("group_name", "All").putExtra("group_id", 0);
        OptStockEditActivity editor = Robolectric.buildActivity(OptStockEditActivity.class, intent).setup().get();
        StandIn.await(() -> editor.findViewById(R.id.delete) != null);
        ViewPager groups = findPagerIn(editor.getWindow().getDecorView());
        // all, HK, US, A-shares and funds less funds (5) and holdings (4): four edit pages
        assertEquals(4, groups.getAdapter().getCount());
        TextView delete = editor.findViewById(R.id.delete);
        // One preselected stock gives the count 1 in the delete label.
        StandIn.await(() -> "Delete (1)".contentEquals(delete.getText()));
    }

    /** The edit pages' pager (inside the editor's own pager). */
    private static ViewPager findPagerIn(View view) {
        // Walks the view tree depth-first, in child order. A ViewPager counts only when its
        // adapter is OptStockEditGroupAdapter, so the editor's outer pager, which has another
        // adapter, is searched through rather than returned. Gives null until the edit pager and
        // its adapter are in place.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter()
                instanceof com.fentalor.stock.module.quote.optional.adapter.OptStockEditGroupAdapter) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPagerIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void editOneGroupDragsPinsAndDeletesTheSelection() throws Exception {
        manager.addStock(0, APPLE);
        manager.addStock(0, TENCENT);
        OptStockEditActivity editor = Robolectric.buildActivity(OptStockEditActivity.class).setup().get();
        StandIn.await(() -> findPagerIn(editor.getWindow().getDecorView()) != null);
        RecyclerView rows = editor.findViewById(R.id.recycler_view);
        // The edit list counts exactly its two stocks, with no extra row.
        StandIn.await(() -> rows.getAdapter().getItemCount() == 2);
        layout(rows.getRootView());
        // a drag on Apple's handle up over Tencent's row saves the new order
        android.graphics.Rect handle = new android.graphics.Rect();
        // Row 1 is the US stock, added first and so listed below the HK stock; iv_drag is its
        // handle.
        View drag = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_drag);
        drag.getDrawingRect(handle);
        rows.offsetDescendantRectToMyCoords(drag, handle);
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY(), 0));
        // The finger moves up in steps of 10 px from the handle's centre to the top edge. For
        // example, a centre y of 150 gives moves at 150, 140 and so on down to 0, sixteen in all.
        for (int y = handle.centerY(); y >= 0; y -= 10) {
            // Three main-looper tasks run before each move, so the work the drag posts keeps pace
            // with the finger.
            for (int task = 0; task < 3; task++) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
            rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, handle.centerX(), y, 0));
        }
        // Lifting at y 0, above the first row, drops the stock at the top.
        rows.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, handle.centerX(), 0, 0));
        StandIn.await(() -> manager.getStocks(0).get(0).equals(APPLE));
        // the saved list rebuilds the editor's pages
        RecyclerView reordered = editor.findViewById(R.id.recycler_view);
        StandIn.await(() -> reordered.getAdapter().getItemCount() == 2);
        layout(reordered.getRootView());
        // Row 1 is now the HK stock, and its iv_top pins it back to index 0.
        reordered.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_top).performClick();
        StandIn.await(() -> manager.getStocks(0).get(0).equals(TENCENT));
        editor.findViewById(R.id.tv_all).performClick();
        // tv_all selects every stock on the page, both of them here, so the label counts 2.
        assertEquals("Delete (2)", ((TextView) editor.findViewById(R.id.delete)).getText().toString());
        editor.findViewById(R.id.tv_update_group).performClick();
        assertTrue("a guest is asked to log in before adding to a group", ShadowDialog.getLatestDialog().isShowing());
        editor.findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        confirmDialog();
        // Confirming removes the whole selection from group 0.
        assertTrue(manager.getStocks(0).isEmpty());
    }

    /**
     * Seed: Chen's watch list on the server holds TSLA, which has a quote, and a group of his own,
     * which "add to group" offers; the pick adds the selected stocks there.
     */
    @Test
    public void addToGroupOffersTheUsersOwnGroup() throws Exception {
        // The watch-list screen runs before the sign-in; its return value is not needed.
        home();
        standIn.loginChen();
        // The group list arrives from the server after sign-in, so it is awaited; own is the first
        // custom group in it.
        StandIn.await(() -> manager.getGroupList().stream().anyMatch(OptGroup::isCustom));
        OptGroup own = manager.getGroupList().stream().filter(OptGroup::isCustom).findFirst().get();
        StandIn.await(() -> manager.getQuoteInfo("usTSLA") != null);
        OptStockEditActivity editor = Robolectric.buildActivity(OptStockEditActivity.class).setup().get();
        StandIn.await(() -> findPagerIn(editor.getWindow().getDecorView()) != null);
        editor.findViewById(R.id.tv_all).performClick();
        editor.findViewById(R.id.tv_update_group).performClick();
        // The group picker is a dialog, so its RecyclerView is searched for inside the dialog's
        // window; row 0 is the user's group.
        RecyclerView groups = StandIn.findRecycler(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals("Tech", ((TextView) StandIn.row(groups, 0).findViewById(R.id.text_tv)).getText().toString());
        StandIn.row(groups, 0).findViewById(R.id.item_view).performClick();
        // The selected stocks, TSLA among them, land in that group.
        StandIn.await(() -> manager.getStocks(own.getId()).contains(Stock.newStock("us", "TSLA")));
    }

    @Test
    public void displaySettingsAreKeptAndPosted() throws Exception {
        List<Object> events = new ArrayList<>();
        // Records every event posted on the bus from this point on, so the settings' posts can be
        // checked afterwards.
        SingleManager.getRxBus().toObservable(Object.class).subscribe(events::add);
        OptStockSettingsActivity settings = Robolectric.buildActivity(OptStockSettingsActivity.class).setup().get();
        settings.findViewById(R.id.ll_list_change).performClick();
        settings.findViewById(R.id.ll_code_first).performClick();
        // One click each sets both modes to 1.
        assertEquals(1, OptListAction.getOptListMode());
        assertEquals(1, OptListAction.getOptListNameCodeMode());
        assertTrue(settings.findViewById(R.id.v_list_change_check).isSelected());
        // a guest's line colour is only set here
        int wanted = SingleManager.getUserInfo().getLineColorHk() == 1 ? 2 : 1;
        // wanted is whichever of 1 and 2 is not current, so the click always asks for a change. A
        // current value of 1 gives 2 and the green-up row; anything else gives 1 and the red-up
        // row.
        settings.findViewById(wanted == 1 ? R.id.ll_red_up : R.id.ll_green_up).performClick();
        assertEquals(wanted, SingleManager.getUserInfo().getLineColorHk());
        // Each kind of change was also posted on the bus as its own event type.
        assertTrue(events.stream().anyMatch(e -> e instanceof event.ListModeEvent));
        assertTrue(events.stream().anyMatch(e -> e instanceof event.LineColorEvent));
    }

    @Test
    public void signedInLineColourIsSavedOnTheServerFirst() throws Exception {
        standIn.loginChen();
        int before = SingleManager.getUserInfo().getLineColorHk();
        // Chosen the same way as in the guest test, so the click always changes the colour.
        int wanted = before == 1 ? 2 : 1;
        OptStockSettingsActivity settings = Robolectric.buildActivity(OptStockSettingsActivity.class).setup().get();
        // Set after the screen is built, so only the colour save meets the failure. The count of 1
        // fails just that one call, which lets the second click below succeed.
        standIn.server.fail("user/api/modify-user-config/v1", 500100, 1);
        settings.findViewById(wanted == 1 ? R.id.ll_red_up : R.id.ll_green_up).performClick();
        // The refused save is reported with a toast.
        StandIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("a refused save keeps the colour", before, SingleManager.getUserInfo().getLineColorHk());
        settings.findViewById(wanted == 1 ? R.id.ll_red_up : R.id.ll_green_up).performClick();
        StandIn.await(() -> SingleManager.getUserInfo().getLineColorHk() == wanted);
    }

    @Test
    public void searchByCodeOpensTheStockAndKeepsHistory() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("0070");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        StandIn.await(() -> results.getAdapter().getItemCount() > 0);
        layout(results.getRootView());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), next.getComponent().getClassName());
        // Opening a result puts it at the head of RecentStockStore.
        assertEquals(TENCENT.getId(), history.RecentStockStore.getInstance().getStocks().get(0).getId());
    }

    @Test
    public void pickerSearchPostsThePickAndCloses() throws Exception {
        AtomicReference<StockSelectedEvent> picked = new AtomicReference<>();
        // Subscribed before the screen starts, so the pick's event is not missed.
        SingleManager.getRxBus().toObservable(StockSelectedEvent.class).subscribe(picked::set);
        // Search type 1 with a market makes the screen a picker: a result click posts
        // StockSelectedEvent and finishes the screen instead of opening a stock page.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("key_search_type", 1).putExtra("key_search_market", "us");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("AAPL");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        StandIn.await(() -> results.getAdapter().getItemCount() > 0);
        layout(results.getRootView());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(APPLE.getId(), picked.get().getStock().getId());
        // The posted event marks the pick as market-limited, matching the key_search_market extra.
        assertTrue(picked.get().isMarketLimited());
        assertTrue(search.isFinishing());
    }

    @Test
    public void landingListShowsAndClearsTheHistory() throws Exception {
        // Two stocks are stored before the screen starts.
        history.RecentStockStore.getInstance().saveStocks(Arrays.asList(TENCENT, APPLE));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView landing = search.findViewById(R.id.layout_fund);
        // The whole history is one item of the landing list, with its stocks inside that item.
        assertEquals(1, landing.getAdapter().getItemCount());
        layout(landing.getRootView());
        View flow = landing.findViewHolderForAdapterPosition(0).itemView;
        // The clear icon inside that item empties both the list and the store.
        flow.findViewById(R.id.iv_flow_clear).performClick();
        assertEquals(0, landing.getAdapter().getItemCount());
        assertTrue(history.RecentStockStore.getInstance().getStocks().isEmpty());
    }

    @Test
    public void photoImportAddsTheRecognisedStocks() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View icon = search.findViewById(R.id.search_clear_iv);
        // With an empty query this icon is visible, and its click starts
        // PictureToLoadStockActivity.
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        PictureToLoadStockActivity start = Robolectric.buildActivity(PictureToLoadStockActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        File picture = textFile("Watch: 00700 AAPL tomorrow");
        // pickImage starts the image picker with request code 100. receiveResult then answers that
        // started intent with the text file's uri.
        com.yx.basic.common.SystemAPI.pickImage(start, 100);
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The review screen starts only after the picture has been read, so the next started
        // activity is peeked at until it is PhotoReviewActivity, and only then taken.
        StandIn.await(() -> shadowOf(start).peekNextStartedActivity() != null
                && PhotoReviewActivity.class.getName().equals(shadowOf(start).peekNextStartedActivity().getComponent().getClassName()));
        PhotoReviewActivity review = Robolectric.buildActivity(PhotoReviewActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Two rows: one for each code in the file's text.
        StandIn.await(() -> review.findViewById(R.id.layout_rows) != null
                && ((android.view.ViewGroup) review.findViewById(R.id.layout_rows)).getChildCount() == 2);
        review.findViewById(R.id.btn_add).performClick();
        // The add button puts both recognised stocks on the watch list.
        assertTrue(manager.isOptStock(TENCENT) && manager.isOptStock(APPLE));
    }

    @Test
    public void pickerReturnsThePickedImages() throws Exception {
        // choice_mode false with maxSize 2 lets the user pick several images, at most two.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AlbumActivity.class)
                .putExtra("choice_mode", false).putExtra("maxSize", 2);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.layout_list);
        List<AlbumFile> files = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            AlbumFile file = new AlbumFile();
            file.setPath(textFile("img" + i).getPath());
            files.add(file);
        }
        ((AlbumAdapter) grid.getAdapter()).setData(files);
        layout(grid.getRootView());
        for (int i = 0; i < 3; i++) {
            // Laid out before each click, so the row at i is bound when it is clicked.
            layout(grid.getRootView());
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Three clicks give a count of 2, so the third pick is refused at maxSize.
        assertEquals("2", ((TextView) album.findViewById(R.id.tv_count)).getText().toString());
        album.findViewById(R.id.layout_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(2, shadowOf(album).getResultIntent().getParcelableArrayListExtra("images").size());
        // A gallery built from its own createIntent with the first two files shows one page for
        // each.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                GalleryActivity.createIntent(album, new ArrayList<>(files.subList(0, 2)))).setup().get();
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.v_viewpager)).getAdapter().getCount());
    }

    /** The K-line compare as the app starts it for a stock. */
    private static KCompareSelectActivity openCompare(String stockId) {
        // launch starts the screen from the application context. The intent is taken from the
        // application's shadow and built into the activity, so the test runs on exactly the extras
        // that launch sets.
        KCompareSelectActivity.launch(org.robolectric.RuntimeEnvironment.getApplication(), stockId);
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(KCompareSelectActivity.class, intent).setup().get();
    }

    @Test
    public void kLineComparisonOfPickedStocks() throws Exception {
        KCompareSelectActivity compare = openCompare(TENCENT.getId());
        MultiKlineView chart = compare.findViewById(R.id.multi_kline_view);
        // Node list 0 holds the start stock's K-line; once it is non-empty, its bars have loaded.
        StandIn.await(() -> chart.getKLineNode().get(0) != null && !chart.getKLineNode().get(0).isEmpty());
        // The stock given by id alone takes its name from its quote.
        StandIn.await(() -> "Tencent".equals(chart.getStocks().get(0).getName()));
        ((EditText) compare.findViewById(R.id.search_key_et)).setText("AAPL");
        RecyclerView results = compare.findViewById(R.id.rv_stock_search);
        StandIn.await(() -> results.getAdapter().getItemCount() > 0);
        layout(results.getRootView());
        // Picking the result makes it the second compared stock, with its K-line at index 1.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        StandIn.await(() -> chart.getStocks().size() == 2 && chart.getKLineNode().get(1) != null
                && !chart.getKLineNode().get(1).isEmpty());
        // Both stocks may be shown, so the no-permission layout stays gone.
        assertEquals(View.GONE, compare.findViewById(R.id.no_permission_layout).getVisibility());
        // The landscape icon opens both stocks' K-lines in the landscape screen.
        compare.findViewById(R.id.iv_to_land).performClick();
        MultiKlineActivity land = Robolectric.buildActivity(MultiKlineActivity.class, shadowOf(compare).getNextStartedActivity()).setup().get();
        MultiKlineView landChart = land.findViewById(R.id.multi_kline_view);
        // The landscape screen receives both stocks and, once loaded, holds two node lists.
        StandIn.await(() -> landChart.getKLineNode().size() == 2);
        assertEquals("Tencent", landChart.getStocks().get(0).getName());
    }

    @Test
    public void usIndexNeedsPermissionAndAGuestLogsInFirst() throws Exception {
        KCompareSelectActivity compare = openCompare("us.IXIC");
        // This index shows the no-permission layout as soon as the screen starts.
        assertEquals(View.VISIBLE, compare.findViewById(R.id.no_permission_layout).getVisibility());
        compare.findViewById(R.id.btn_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(compare).getNextStartedActivity().getComponent().getClassName());
    }

    /** Issue 28.3: the start stock is listed under the compared stocks at once; its line spans its daily bars. */
    @Test
    public void compareListsItsStartStock() throws Exception {
        KCompareSelectActivity compare = openCompare("hk09988");
        assertEquals(View.VISIBLE, compare.findViewById(R.id.group_selected_title).getVisibility());
        RecyclerView selected = compare.findViewById(R.id.rv_stock_selected);
        StandIn.await(() -> "Alibaba".equals(((TextView) StandIn.row(selected, 0).findViewById(R.id.tv_name)).getText().toString()));
        MultiKlineView chart = compare.findViewById(R.id.multi_kline_view);
        // The start stock's line is expected to hold five nodes.
        StandIn.await(() -> chart.getKLineNode().get(0) != null && chart.getKLineNode().get(0).size() == 5);
    }

    @Test
    public void globalSearchRowsMarkTheKeywordAndReportLikes() throws Exception {
        // A bare Activity hosts the list, so the adapter is tested apart from SearchActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<SearchItem> liked = new AtomicReference<>();
        SearchResultAdapter adapter = new SearchResultAdapter(new SearchResultAdapter.SearchItemListener() {
            @Override
            public void onItemClick(SearchItem item, IViewInjector injector) {
            }

            @Override
            public void onLikeClick(boolean isOpt, SearchItem item) {
                liked.set(item);
            }
        });
        // The keyword is lower case, while the code it should mark is upper case.
        adapter.setKeyword("aap");
        SearchResponse.SymbolBean symbol = new SearchResponse.SymbolBean();
        symbol.name = "Apple";
        symbol.symbol = "AAPL";
        symbol.market = "us";
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        // Row 0 is the section title and row 1 is the symbol.
        adapter.updateData(Arrays.asList(new com.fentalor.stock.module.quote.search.bean.SearchItemTitle("Stocks", true), symbol));
        layout(list.getRootView());
        TextView code = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_stock_code);
        // The code shows as the symbol and the upper-cased market, joined by a dot.
        assertEquals("AAPL.US", code.getText().toString());
        // Exactly one colour span overlaps the first four characters of "AAPL.US", where the
        // keyword's letters sit.
        assertEquals(1, ((Spanned) code.getText()).getSpans(0, 4, ForegroundColorSpan.class).length);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_like).performClick();
        assertEquals(symbol, liked.get());
    }

    // ---- rules and error paths ----

    @Test
    public void defaultStocksStopAtTheMaximum() {
        // Fills group 0 to one short of MAX_STOCKS with codes from 10001 upward. For example, a
        // maximum of 50 would add 49.
        for (int i = 1; i < OptStockManager.MAX_STOCKS; i++) {
            manager.addStock(0, Stock.newStock("hk", String.valueOf(10000 + i)));
        }
        // With one slot left, the total stops at MAX_STOCKS, and the HK stock, first of the
        // defaults, is among the stocks kept.
        manager.initIndexStockIfNeed(Arrays.asList(TENCENT, APPLE));
        assertEquals(OptStockManager.MAX_STOCKS, manager.getStocks().size());
        assertTrue(manager.isOptStock(TENCENT));
    }

    @Test
    public void defaultStocksOutliveTheGuestIdAndShowTheQuoteName() throws Exception {
        // The default's own name is "--", so a row that shows a real name can only have taken it
        // from the quote.
        manager.initIndexStockIfNeed(Arrays.asList(Stock.newStock("hk", "00700", "--")));
        // the guest login answers after the start-up config, as UserUtil.guestLoginIfNeeded sets it
        long guest = SingleManager.getUserInfo().getXUid();
        SingleManager.getUserInfo().setUuid(guest + 1);
        try {
            MainActivity home = home();
            StandIn.await(() -> shownList(home) != null && shownList(home).getAdapter().getItemCount() == 2);
            StandIn.await(() -> manager.getQuoteInfo(TENCENT.getId()) != null);
            // Rebinding after the quote has arrived makes the row read the quote's name.
            shownList(home).getAdapter().notifyDataSetChanged();
            layout(shownList(home).getRootView());
            TextView name = shownList(home).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stock_name);
            assertEquals("Tencent", name.getText().toString());
        } finally {
            // The id is restored in finally because the user info is shared beyond this test.
            SingleManager.getUserInfo().setUuid(guest);
        }
    }

    @Test
    public void photoWithoutCodesShowsTheEmptyView() throws Exception {
        AlbumFile photo = new AlbumFile();
        photo.setPath(textFile("nothing here").getPath());
        ArrayList<AlbumFile> photos = new ArrayList<>(Arrays.asList(photo));
        // The review screen is opened directly with one photo, without going through the picker.
        PhotoReviewActivity review = Robolectric.buildActivity(PhotoReviewActivity.class,
                PhotoReviewActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), photos)).setup().get();
        StandIn.await(() -> review.findViewById(R.id.btn_retry) != null);
        // Text without codes gives the retry view, and the add button is not in the view tree at
        // all.
        assertTrue(review.findViewById(R.id.btn_add) == null);
    }

    @Test
    public void searchStarAddsAndRemovesTheWatchListStock() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_key_et)).setText("AAPL");
        RecyclerView results = search.findViewById(R.id.recycler_view);
        StandIn.await(() -> results.getAdapter().getItemCount() > 0);
        layout(results.getRootView());
        // The star adds the stock on the first tap and removes it on the second tap of the same
        // row; each result is read straight after its click.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_like).performClick();
        assertTrue(manager.isOptStock(APPLE));
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_like).performClick();
        assertFalse(manager.isOptStock(APPLE));
    }
}
