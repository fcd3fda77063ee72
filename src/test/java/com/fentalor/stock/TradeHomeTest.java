/*
 * Robolectric tests of the trade tab in MainActivity, run against a StandIn server. Each test
 * starts StandIn, logs the seeded user in, clears MainActivity's static start-up flag and builds
 * MainActivity. From there the tests drive the UI with clicks and main-looper idling, and place or
 * query orders directly through TradeLoader wrapped in StandIn.call. StandIn.await covers anything
 * loaded asynchronously. The helpers log in to trade, lay out RecyclerViews so their rows can be
 * read, look up child fragments by type and pop the intents that the home has started. User info
 * and the feature strategy live on SingleManager, so tests that change them either clear them or
 * restore them themselves.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.market.NewStockCenterActivity;
import com.fentalor.stock.module.trade.TradeContainerFragment;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.hold.AccountListConditionOrSmartOrderFragment;
import com.fentalor.stock.module.trade.hold.AccountListFragment;
import com.fentalor.stock.module.trade.hold.AccountListTodayOrderFragment;
import com.fentalor.stock.module.trade.hold.HoldRecordFragment;
import com.fentalor.stock.module.trade.hold.MoreActivity;
import com.fentalor.stock.module.trade.hold.MultiAssetFragment;
import com.fentalor.stock.module.trade.hold.model.MultiAssetViewModel;
import com.fentalor.stock.module.trade.order.AllOrderActivity;
import com.fentalor.stock.module.trade.order.StockOrderRecordFrag;
import com.fentalor.stock.module.trade.order.TodayOrderFragment;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.module.user.fund.FundPwdLoginFragment;
import com.fentalor.stock.views.AuthInputView;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import event.StockSelectedEvent;
import orderitem.OrderListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade home in MainActivity's trade tab after a trade login (and the order screen from its
 * holdings too), against the stand-in; Chen (seed user 10000001) trades from 80001001: HK TENCENT
 * 1000 and HSBC 2000, US AAPL 50.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeHomeTest {

    /**
     * The server for one test, started in setUp and stopped in tearDown, so no test sees another's
     * orders.
     */
    private StandIn standIn;
    /**
     * Kept so that tests can drive the lifecycle, for example pausing and stopping before a
     * background logout.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The built MainActivity; started intents are read from its shadow and its resources supply
     * expected strings.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // The server has to run before the login, and the login has to happen before the activity
        // is built, so the home starts logged in.
        standIn = StandIn.start();
        standIn.loginChen();
        // As in a new process (the app's prefs are new for each test): the home fetches the start-up config.
        Field fetched = MainActivity.class.getDeclaredField("startupConfigFetched");
        // The field is static, which is why set takes null as its target. It must be cleared
        // before buildActivity, or a test after the first would skip the start-up config fetch.
        fetched.setAccessible(true);
        fetched.set(null, false);
        // setup() takes the activity through create, start and resume, so fragments and views
        // exist on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        // The home has chosen its first tab once getCurrentTag is non-null; selectTab calls in the
        // tests rely on that.
        StandIn.await(() -> home.getCurrentTag() != null);
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so the server is released between tests.
        standIn.stop();
    }

    // ---- helpers ----

    private static void idle() {
        // Runs every task queued on the main looper, so that clicks that post work (expanding
        // rows, showing dialogs) take effect before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the trade tab, logs in to trade with the user id and password, returns the trade home. */
    private MultiAssetFragment tradeHome() throws Exception {
        // The trade tab first hosts FundPwdLoginFragment; the assert below checks this before any
        // typing is done.
        home.selectTab(MainActivity.TAG_TRADE);
        TradeContainerFragment tab = (TradeContainerFragment) home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_TRADE);
        assertTrue(tab.getContent() instanceof FundPwdLoginFragment);
        View login = tab.getContent().requireView();
        ((AuthInputView) login.findViewById(R.id.password_input)).getEditText().setText("Passw0rd1");
        // Login is asynchronous. The content is swapped to MultiAssetFragment only after the
        // server accepts the password, so that swap is awaited next.
        login.findViewById(R.id.login_button).performClick();
        StandIn.await(() -> tab.getContent() instanceof MultiAssetFragment);
        MultiAssetFragment assets = (MultiAssetFragment) tab.getContent();
        // Returns only once both HK holdings (TENCENT and HSBC) are bound, so callers can read
        // rows at once.
        StandIn.await(() -> holdList(assets).getAdapter().getItemCount() == 2);
        return assets;
    }

    /**
     * A RecyclerView under Robolectric has no bound view holders until it is measured and laid
     * out. Here the width is exactly 1080 and the height is at most 4000, which is enough for
     * every list these tests read. A row placed beyond that height gets no holder, and row() then
     * fails on null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out again on every call, so rows reflect adapter changes since the last
        // read. A position with no holder, such as -1 from a failed indexOf, throws
        // NullPointerException.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // Only direct children of the parent's child fragment manager are searched, and the first
        // instance of the type wins.
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Thrown as an AssertionError so that a missing page reads as a test failure.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView holdList(MultiAssetFragment assets) {
        // The holdings list is the recycler_view of the HoldRecordFragment child. It requires that
        // child's view to exist.
        return child(assets, HoldRecordFragment.class).requireView().findViewById(R.id.recycler_view);
    }

    private static List<String> column(RecyclerView list, int id) {
        List<String> values = new ArrayList<>();
        // Reads every row by adapter position, laying the list out each time. Reading the texts
        // through the views checks what is shown, not just the data.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            values.add(text(row(list, i), id));
        }
        return values;
    }

    /** Opens the named holding's row on the trade home, taps its action and starts the order screen it opens. */
    private TradeOrderActivity orderFromHolding(MultiAssetFragment assets, String name, int action) {
        RecyclerView list = holdList(assets);
        // The column's order follows the list's current sort, so the position is looked up by name
        // each time.
        int position = column(list, R.id.tv_name).indexOf(name);
        // The first tap expands the row to show its action buttons. idle lets the expansion settle
        // before the button is found on the same row.
        row(list, position).performClick();
        idle();
        row(list, position).findViewById(action).performClick();
        // The intent is popped from the home and used to build the order screen by hand, because
        // Robolectric does not start activities itself.
        return Robolectric.buildActivity(TradeOrderActivity.class, nextStarted()).setup().get();
    }

    private static RecyclerView cards(MultiAssetFragment assets) {
        // The asset cards are in the AccountListFragment child, not in MultiAssetFragment's own
        // view.
        return child(assets, AccountListFragment.class).requireView().findViewById(R.id.recycler_view);
    }

    private static RecyclerView grid(MultiAssetFragment assets) {
        // The function grid is part of MultiAssetFragment's own layout.
        return assets.requireView().findViewById(R.id.rv_functions);
    }

    /** The position of the entry with this label (a section's title row has none). */
    private static int entry(RecyclerView grid, String label) {
        // Both section titles and entries are laid out, but only entries carry tv_desc, so title
        // rows are skipped by the null check.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView desc = row(grid, i).findViewById(R.id.tv_desc);
            if (desc != null && label.equals(desc.getText().toString())) {
                return i;
            }
        }
        // A label that is not present fails the test instead of returning a position.
        throw new AssertionError("no entry " + label);
    }

    private Intent nextStarted() {
        // Each call consumes one intent from the home's started-activity queue, so a test must pop
        // intents in the order they were started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items directly as "name/status" pairs, so no layout is needed. The
        // values are not what the rows display.
        for (Object item : ((OrderListAdapter) list.getAdapter()).getItems()) {
            names.add(((OrderListItem) item).name + "/" + ((OrderListItem) item).status);
        }
        return names;
    }

    /** Cancels the one working order of today's orders, HSBC's, through its line's cancel and the confirm. */
    private static void cancelTodaysHsbcOrder(MultiAssetFragment assets) throws Exception {
        RecyclerView today = child(assets, TodayOrderFragment.class).requireView().findViewById(R.id.recycler_view);
        // Requires exactly one order in today's list, and requires it to be HSBC's, before
        // tapping. The await covers today's page loading asynchronously.
        StandIn.await(() -> today.getAdapter().getItemCount() == 1 && names(today).get(0).startsWith("HSBC HOLDINGS/"));
        // The tap expands the order line so its action bar (layout_actions) appears.
        row(today, 0).performClick();
        idle();
        // Cancel opens a confirm dialog instead of cancelling at once.
        row(today, 0).findViewById(R.id.layout_actions).findViewById(R.id.tv_cancel).performClick();
        idle();
        // The cancel request goes out only on confirm; callers then await its effect elsewhere.
        ShadowDialog.getLatestDialog().findViewById(R.id.yx_dialog_confirm).performClick();
    }

    /** The order lines of the first card of a card list. */
    private static String firstLine(RecyclerView cards) {
        // Uses a card's holder without row(), so a card that is not yet bound yields null instead
        // of throwing.
        RecyclerView.ViewHolder card = laidOut(cards).findViewHolderForAdapterPosition(0);
        android.view.ViewGroup lines = card == null ? null : card.itemView.findViewById(R.id.item_layout_content);
        // Falls back to "" for a missing card, missing lines or no lines, so that StandIn.await
        // can poll this before the page has loaded.
        return lines == null || lines.getChildCount() == 0 ? "" : ((TextView) lines.getChildAt(0)).getText().toString();
    }

    private static EntrustOrderRequest order(String symbol, String name, double price, double qty) {
        EntrustOrderRequest request = new EntrustOrderRequest();
        // Every order built here is an HK limit buy ("B", "LMT"); only the stock, price and
        // quantity vary.
        request.market = "hk";
        request.symbol = symbol;
        request.symbolName = name;
        request.entrustSide = "B";
        request.entrustType = "LMT";
        request.entrustPrice = price;
        request.entrustQty = qty;
        return request;
    }

    // ---- one test per job ----

    /**
     * All orders of a market from the grid: records newest first with date headers, a
     * status filter, a stock filter and paged loading (30 a page).
     */
    @Test
    public void orderRecordsFilterByStatusAndStockAndPage() throws Exception {
        MultiAssetFragment assets = tradeHome();
        // The 31 orders are placed through TradeLoader before the screen opens, which is one more
        // than a page of 30.
        for (int i = 0; i < 31; i++) {
            StandIn.call(TradeLoader.get().entrustOrder(order("00005", "HSBC HOLDINGS", 50, 100)));
        }
        RecyclerView grid = grid(assets);
        // The entry is found by its label, not its position, so the test does not depend on the
        // grid's order.
        row(grid, entry(grid, home.getString(R.string.all_order))).performClick();
        Intent intent = nextStarted();
        assertEquals(AllOrderActivity.class.getName(), intent.getComponent().getClassName());
        // The intent that started the screen carries its arguments, so it is replayed into
        // buildActivity.
        AllOrderActivity screen = Robolectric.buildActivity(AllOrderActivity.class, intent).setup().get();
        StockOrderRecordFrag records = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // AllOrderActivity holds a StockOrderRecordFrag per market, told apart by the
            // "key_market" argument; only the "hk" one is kept.
            if (f instanceof StockOrderRecordFrag && "hk".equals(f.requireArguments().getString("key_market"))) {
                records = (StockOrderRecordFrag) f;
            }
        }
        RecyclerView list = records.requireView().findViewById(R.id.recycler_view);
        // One week by default: the 31 new orders come in a page of 30, the seeded ones after.
        StandIn.await(() -> list.getAdapter().getItemCount() == 30);
        assertTrue(((OrderListItem) ((OrderListAdapter) list.getAdapter()).getItems().get(0)).isShowTitle());
        // Called directly with the refresh layout, so the next page is fetched without a scroll
        // gesture.
        records.onLoadMore(records.requireView().findViewById(R.id.refresh_layout));
        // 34 = 31 new orders + 3 seeded ones in the default week. Position 31 is therefore the
        // first seeded order after all the new ones.
        StandIn.await(() -> list.getAdapter().getItemCount() == 34);
        assertEquals("TENCENT/" + home.getString(R.string.order_status_part_cancelled), names(list).get(31));

        // Status: cancelled only.
        records.requireView().findViewById(R.id.status_layout).performClick();
        // Both the status filter and the stock filter use a popup window; the latest popup shown
        // by the application is taken as the one just opened.
        android.widget.PopupWindow pop = shadowOf(screen.getApplication()).getLatestPopupWindow();
        RecyclerView options = pop.getContentView().findViewById(R.id.recycler_view);
        // The choice takes effect only on tv_confirm; row 6 is the option that the following
        // assert shows as cancelled.
        row(options, 6).performClick();
        pop.getContentView().findViewById(R.id.tv_confirm).performClick();
        // Only the one seeded HSBC order is cancelled, so the filtered list shrinks to one item.
        // The status label shows the had_removed text.
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("HSBC HOLDINGS/" + home.getString(R.string.order_status_cancelled)), names(list));
        assertEquals(home.getString(R.string.had_removed), text(records.requireView(), R.id.tv_status));

        // Stock: TENCENT only (all statuses again).
        records.requireView().findViewById(R.id.status_layout).performClick();
        pop = shadowOf(screen.getApplication()).getLatestPopupWindow();
        // Row 1 resets the filter to all statuses, and the list returns to its first page of 30.
        row(pop.getContentView().findViewById(R.id.recycler_view), 1).performClick();
        pop.getContentView().findViewById(R.id.tv_confirm).performClick();
        StandIn.await(() -> list.getAdapter().getItemCount() == 30);
        // The stock filter is set through an event posted on the RxBus, as the stock search would
        // do, instead of through the search screen.
        SingleManager.getRxBus().post(new StockSelectedEvent(Stock.newStock("hk", "00700", "TENCENT")));
        // Within the default week TENCENT has just one order, which is the part-cancelled seeded
        // one.
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("00700 TENCENT", text(records.requireView(), R.id.tv_stock));
    }

    /** Holdings of the chosen market, sorted by a column, amounts masked by the eye. */
    @Test
    public void holdingsSortAndMask() throws Exception {
        MultiAssetFragment assets = tradeHome();
        RecyclerView list = holdList(assets);
        View header = child(assets, HoldRecordFragment.class).requireView();
        // title_container's children are the sortable column headers; index 0 is market value and
        // index 3 is quantity.
        android.view.ViewGroup columns = header.findViewById(R.id.title_container);
        // Market value: TENCENT 380,200 > HSBC 133,700; first tap sorts ascending, the second descending.
        columns.getChildAt(0).performClick();
        // The first tap sorts ascending: HSBC at 133,700 comes before TENCENT at 380,200.
        assertEquals(Arrays.asList("HSBC HOLDINGS", "TENCENT"), column(list, R.id.tv_name));
        columns.getChildAt(0).performClick();
        assertEquals(Arrays.asList("TENCENT", "HSBC HOLDINGS"), column(list, R.id.tv_name));
        // Shown without separators: TENCENT's 380,200 is displayed as "380200".
        assertEquals("380200", text(row(list, 0), R.id.tv_market_value));
        // Quantity column: ascending, then descending.
        columns.getChildAt(3).performClick();
        // Ascending by quantity: TENCENT with 1000 shares comes before HSBC with 2000.
        assertEquals(Arrays.asList("TENCENT", "HSBC HOLDINGS"), column(list, R.id.tv_name));
        columns.getChildAt(3).performClick();
        assertEquals(Arrays.asList("HSBC HOLDINGS", "TENCENT"), column(list, R.id.tv_name));

        // The eye masks amounts on every row. The list keeps the descending quantity order, so row
        // 1 is TENCENT.
        assets.requireView().findViewById(R.id.iv_eye).performClick();
        idle();
        assertEquals("****", text(row(list, 1), R.id.tv_market_value));
        assertEquals("****", text(row(list, 1), R.id.tv_today_profit));
        // Quantity is left unmasked; only money amounts become "****".
        assertEquals("1000", text(row(list, 1), R.id.tv_quantity));

        // Choosing the US card in the account popup (the asset cards, loaded apart from the holdings) shows the US
        // account's holding.
        StandIn.await(() -> cards(assets).getAdapter().getItemCount() == 4);
        assets.requireView().findViewById(R.id.tv_account).performClick();
        RecyclerView accounts = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        assertEquals(home.getString(R.string.card_us_stocks), text(row(accounts, 1), R.id.text_account_name));
        // Choosing the US card reloads the holdings for the US market. Only AAPL is held there, so
        // one row remains.
        row(accounts, 1).performClick();
        StandIn.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Apple Inc.", text(row(list, 0), R.id.tv_name));
    }

    /** The asset cards: one per account kind with its holdings, empty ones collapsed, toggled by the arrow. */
    @Test
    public void assetCardsCollapseAndHide() throws Exception {
        MultiAssetFragment assets = tradeHome();
        RecyclerView cards = cards(assets);
        // There are four cards, one per account kind. The counts in brackets are the holdings in
        // each card.
        StandIn.await(() -> cards.getAdapter().getItemCount() == 4);
        assertEquals(home.getString(R.string.card_hk_stocks) + "(2)", text(row(cards, 0), R.id.account_name_tv));
        assertEquals(home.getString(R.string.card_us_stocks) + "(1)", text(row(cards, 1), R.id.account_name_tv));
        // The A-share card has no holdings and starts collapsed; the arrow opens it.
        assertEquals(View.GONE, row(cards, 2).findViewById(R.id.item_layout_content).getVisibility());
        // Only cards with holdings start expanded. The arrow toggles item_layout_content between
        // GONE and VISIBLE.
        assertEquals(View.VISIBLE, row(cards, 0).findViewById(R.id.item_layout_content).getVisibility());
        row(cards, 0).findViewById(R.id.layout_mask_arrow).performClick();
        idle();
        assertEquals(View.GONE, row(cards, 0).findViewById(R.id.item_layout_content).getVisibility());
        row(cards, 0).findViewById(R.id.layout_mask_arrow).performClick();
        idle();
        // Once reopened, the HK card shows one line per holding, which makes two lines.
        assertEquals(2, ((android.view.ViewGroup) row(cards, 0).findViewById(R.id.item_layout_content)).getChildCount());

        // Hiding all positions (position popup) leaves the "positions hidden" card, whose edit reopens the popup.
        assets.requireView().findViewById(R.id.tv_position).performClick();
        // The position popup offers visibility choices; row 0 hides every position.
        android.widget.PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        RecyclerView choices = StandIn.findRecycler(popup.getContentView());
        row(choices, 0).performClick();
        idle();
        // With every position hidden, the list drops to two items, and the first of them is the
        // "positions hidden" card.
        assertEquals(2, cards.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.all_positions_in_the_market_have_been_set_to_hide),
                text(row(cards, 0), R.id.item_tv_title));
        // Edit on that card reopens the same position popup instead of leaving the page.
        row(cards, 0).findViewById(R.id.item_tv_edit).performClick();
        popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // Showing all again brings the cards back; a card's header opens its account.
        row(StandIn.findRecycler(popup.getContentView()), 2).performClick();
        // Row 2 of the reopened popup shows all positions again, so the cards are fetched afresh
        // through cards(assets).
        idle();
        row(cards(assets), 0).findViewById(R.id.v_assets_info).performClick();
        Intent account = nextStarted();
        assertEquals("com.fentalor.stock.module.trade.hold.AccountActivity", account.getComponent().getClassName());
        // The account screen is started with the HK card's fund account under "key_account".
        assertEquals("80001001", account.getStringExtra("key_account"));
    }

    /**
     * A working buy keeps the card's total (its cash is set aside, not spent); cancelling it in
     * today's orders refreshes the cards' orders through the host (MainActivity's OrderHostCallback).
     */
    @Test
    public void workingBuyKeepsTotalAndCancelRefreshesCards() throws Exception {
        // Placed before the home opens, so the first load of the cards already contains the
        // working order.
        StandIn.call(TradeLoader.get().entrustOrder(order("00005", "HSBC HOLDINGS", 60, 400)));
        MultiAssetFragment assets = tradeHome();
        StandIn.await(() -> cards(assets).getAdapter().getItemCount() == 4);
        // 1,013,900 = 513,900 market value + 500,000 left over. The working buy's 400 × 60 =
        // 24,000 is set aside inside the total, not subtracted from it.
        assertEquals("1013900 HKD", text(row(cards(assets), 0), R.id.tv_card_total));
        ((androidx.viewpager.widget.ViewPager) assets.requireView().findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        // Page 2 of the view pager is "Orders by account". Its card lists today's orders per
        // account.
        RecyclerView byAccount = child(assets, AccountListTodayOrderFragment.class).requireView().findViewById(R.id.recycler_view);
        android.view.ViewGroup lines = row(byAccount, 0).findViewById(R.id.item_layout_content);
        // Order line format: name, side, quantity@price and status.
        assertEquals("HSBC HOLDINGS B 400@60 " + home.getString(R.string.order_status_waiting),
                ((TextView) lines.getChildAt(0)).getText().toString());

        // Cancelled on today's orders page, not on this one. The await below shows the "Orders by
        // account" card being refreshed through the host.
        cancelTodaysHsbcOrder(assets);
        // The await body re-reads the row each time, because the card is rebound after the
        // refresh.
        StandIn.await(() -> {
            android.view.ViewGroup content = row(byAccount, 0).findViewById(R.id.item_layout_content);
            return ((TextView) content.getChildAt(0)).getText().toString().endsWith(home.getString(R.string.order_status_cancelled));
        });
    }

    /**
     * The fund account line lists Chen's fund accounts; a pick of the margin account (not
     * authorized) asks for the trade password, switches, and the cards show its assets.
     */
    @Test
    public void fundAccountSwitchThroughPasswordStep() throws Exception {
        MultiAssetFragment assets = tradeHome();
        // The fund account line ends with the current account number in brackets.
        TextView line = assets.requireView().findViewById(R.id.tv_fund_account);
        assertTrue(line.getText().toString().endsWith("(80001001)"));
        line.performClick();
        RecyclerView accounts = StandIn.findRecycler(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView());
        // The seeded user has two fund accounts; row 1 is the margin account.
        assertEquals(2, accounts.getAdapter().getItemCount());
        assertEquals("(80001002)", text(row(accounts, 1), R.id.fund_account_tv));
        // Picking an account that is not authorized opens a trade password dialog instead of
        // switching at once.
        row(accounts, 1).performClick();
        idle();
        android.app.Dialog password = ShadowDialog.getLatestDialog();
        ((AuthInputView) password.findViewById(R.id.password_et)).getEditText().setText("135790");
        // The switch is complete only when SingleManager's fund account has changed and the HK
        // card shows the margin account's 120,000 HKD. Both conditions are awaited together.
        password.findViewById(R.id.submit_btn).performClick();
        StandIn.await(() -> "80001002".equals(SingleManager.getUserInfo().getFundAccount())
                && "120000 HKD".equals(text(row(cards(assets), 0), R.id.tv_card_total)));
        assertTrue(line.getText().toString().endsWith("(80001002)"));
    }

    /** The function grid: the configured home keys plus "more"; an entry opens its screen. */
    @Test
    public void functionGridOpensItsScreens() throws Exception {
        MultiAssetFragment assets = tradeHome();
        RecyclerView grid = grid(assets);
        // Three configured home keys plus "more", which is always appended last.
        StandIn.await(() -> grid.getAdapter().getItemCount() == 4);
        assertEquals(Arrays.asList(home.getString(R.string.trade), home.getString(R.string.all_order),
                home.getString(R.string.op_ipo_buy), home.getString(R.string.more)), column(grid, R.id.tv_desc));
        // Trade opens TradeOrderActivity for the market currently shown, here "hk".
        row(grid, 0).performClick();
        Intent trade = nextStarted();
        assertEquals(TradeOrderActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("hk", trade.getStringExtra("key_market"));
        // Each tap starts one intent, so nextStarted pops them one at a time, in the order of the
        // taps.
        row(grid, 2).performClick();
        assertEquals(NewStockCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * "all functions": the home shortcuts can be edited (add from a section, at least one
     * kept) and are saved; the server links show in their own section.
     */
    @Test
    public void allFunctionsEditsHomeShortcuts() throws Exception {
        MultiAssetFragment assets = tradeHome();
        RecyclerView grid = grid(assets);
        StandIn.await(() -> grid.getAdapter().getItemCount() == 4);
        // Position 3 is "more", which opens MoreActivity.
        row(grid, 3).performClick();
        Intent intent = nextStarted();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        // MoreActivity loads its sections asynchronously. The server links section is VISIBLE only
        // after its four links arrive.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        RecyclerView homeList = more.findViewById(R.id.rv_home_functions);
        RecyclerView fund = more.findViewById(R.id.rv_fund);
        RecyclerView links = more.findViewById(R.id.rv_more_functions);
        // homeList's four items are its section title plus the three home keys.
        StandIn.await(() -> homeList.getAdapter().getItemCount() == 4 && links.getVisibility() == View.VISIBLE
                && links.getAdapter().getItemCount() == 4);
        assertEquals(home.getString(R.string.home_function), text(row(homeList, 0), R.id.tv_title));
        assertEquals(4, links.getAdapter().getItemCount());
        assertEquals("Market calendar", text(row(links, 1), R.id.tv_desc));
        // The capital flow entry opens a web page whose URL ends with the path and HKD currency
        // query checked below.
        row(fund, entry(fund, home.getString(R.string.op_capital_flow))).performClick();
        assertTrue(nextStarted().getStringExtra(com.fentalor.stock.module.web.CommonWebViewActivity.KEY_URL)
                .endsWith("/webapp/market/capital-flow.html?currencyType=HKD"));

        // Edit: add "Deposit" from the fund section, drop "Trade", then done.
        TextView edit = ((com.fentalor.stock.views.TitleBar) more.findViewById(R.id.title_bar)).getRightView();
        // The title bar's right view switches edit mode on; the second tap on it saves.
        edit.performClick();
        idle();
        // In edit mode, entries in other sections show ivEdit, which adds the entry to the home
        // keys.
        int deposit = entry(fund, home.getString(R.string.op_deposit));
        assertEquals(View.VISIBLE, row(fund, deposit).findViewById(R.id.ivEdit).getVisibility());
        // Adds Deposit. The next tap removes Trade from the home list (row 0 is the section
        // title).
        row(fund, deposit).findViewById(R.id.ivEdit).performClick();
        row(homeList, 1).findViewById(R.id.ivEdit).performClick();
        idle();
        // Adding one key and removing one leaves the title plus three keys, so the count stays at
        // four.
        assertEquals(4, homeList.getAdapter().getItemCount());
        assertEquals(Arrays.asList(home.getString(R.string.all_order), home.getString(R.string.op_ipo_buy),
                home.getString(R.string.op_deposit)), Arrays.asList(text(row(homeList, 1), R.id.tv_desc),
                text(row(homeList, 2), R.id.tv_desc), text(row(homeList, 3), R.id.tv_desc)));
        // The second tap ends edit mode and saves the new key order.
        edit.performClick();
        idle();

        // The trade home shows the saved order, with "more" last.
        assets.refreshData();
        // refreshData makes the home re-read the saved keys; "more" is still appended after them.
        StandIn.await(() -> grid.getAdapter().getItemCount() == 4
                && home.getString(R.string.op_deposit).equals(text(row(grid, 2), R.id.tv_desc)));
        assertEquals(home.getString(R.string.all_order), text(row(grid, 0), R.id.tv_desc));
        assertEquals(home.getString(R.string.more), text(row(grid, 3), R.id.tv_desc));
    }

    /**
     * Buy from a holding row of the trade home: the order screen opens filled for the
     * stock, loads the most that can be bought, asks to confirm and places the order.
     */
    @Test
    public void buyFromHoldingsThroughTheOrderScreen() throws Exception {
        // Buy from the TENCENT holding opens the order screen with code 00700 filled in and the
        // buy side selected.
        TradeOrderActivity screen = orderFromHolding(tradeHome(), "TENCENT", R.id.tv_action_buy);
        assertEquals("00700", ((EditText) screen.findViewById(R.id.et_code)).getText().toString());
        // The order type sheet is a DialogFragment tagged "order_types", opened on the currently
        // selected type.
        assertTrue(screen.findViewById(R.id.tv_buy).isSelected());
        // The order type is explained in the order-type sheet, opened on it.
        screen.findViewById(R.id.tv_order_type).performClick();
        idle();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("order_types");
        // The selected tab of the sheet is the limit order type, which matches the form's current
        // type.
        com.google.android.material.tabs.TabLayout types = sheet.requireView().findViewById(R.id.tabLayout);
        assertEquals(home.getString(R.string.order_type_limit), types.getTabAt(types.getSelectedTabPosition()).getText().toString());
        // The sheet is dismissed before the form is used further.
        sheet.dismiss();
        idle();
        // The price is filled from the quote, and the maximum quantity is then loaded for that
        // price. Both are awaited.
        EditText price = screen.findViewById(R.id.et_price);
        // The last price comes from the quote; the most to buy follows the free cash at that price.
        StandIn.await(() -> price.getText().length() > 0
                && ((TextView) screen.findViewById(R.id.tv_max_qty)).getText().length() > 0);
        // The maximum is reloaded only when the price field loses focus, so the focus listener is
        // called by hand.
        price.setText("400");
        // The listener is invoked directly because there is no real focus change under
        // Robolectric.
        price.getOnFocusChangeListener().onFocusChange(price, false);
        // 500,000 cash / 400 = 1250 shares to buy. Only the first 12 characters of the formatted
        // text are compared, so the check depends only on that prefix.
        StandIn.await(() -> ((TextView) screen.findViewById(R.id.tv_max_qty)).getText().toString().startsWith(
                home.getString(R.string.trade_order_max_qty, "1250", "1000").substring(0, 12)));

        ((EditText) screen.findViewById(R.id.et_quantity)).setText("1300");
        // 1300 is more than the 1250 that can be bought, so the submit is refused and no order
        // reaches the server.
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        // Today's orders are queried straight from the server to confirm that nothing was placed.
        assertEquals(0, StandIn.call(TradeLoader.get().queryTodayOrderRecord("HK")).getData().size());
        ((EditText) screen.findViewById(R.id.et_quantity)).setText("100");
        // 100 is within the maximum, so this submit reaches the confirm dialog.
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        // The order is placed only on confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.yx_dialog_confirm).performClick();
        // The form clears its quantity after a successful order; the test waits for that before
        // querying.
        StandIn.await(() -> ((EditText) screen.findViewById(R.id.et_quantity)).getText().length() == 0);
        // The one order placed is TENCENT at 400 × 100.
        List<TodayOrderListBean> today = StandIn.call(TradeLoader.get().queryTodayOrderRecord("HK")).getData();
        assertEquals(1, today.size());
        assertEquals("00700", today.get(0).symbol);
        assertEquals(400.0, today.get(0).entrustPrice, 0.001);
        assertEquals(100.0, today.get(0).entrustQty, 0.001);

        // The screen's own holdings page fills the form in place: sell HSBC.
        RecyclerView holds = null;
        // The order screen hosts its own HoldRecordFragment, whose list is separate from the trade
        // home's.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof HoldRecordFragment) {
                holds = f.requireView().findViewById(R.id.recycler_view);
            }
        }
        // Copied into an effectively final local so the lambda can use it.
        RecyclerView screenHolds = holds;
        StandIn.await(() -> screenHolds.getAdapter().getItemCount() == 2);
        // Sorting may differ here, so the HSBC row is found by name.
        int hsbc = column(screenHolds, R.id.tv_name).indexOf("HSBC HOLDINGS");
        row(screenHolds, hsbc).performClick();
        idle();
        // Sell from this page refills the form in place: the code becomes 00005 and the sell side
        // is selected.
        row(screenHolds, hsbc).findViewById(R.id.tv_action_sell).performClick();
        assertEquals("00005", ((EditText) screen.findViewById(R.id.et_code)).getText().toString());
        assertTrue(screen.findViewById(R.id.tv_sell).isSelected());
        // No activity is started by this, which shows the form was refilled rather than a new
        // screen opened.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /**
     * A holding's "Condition" opens the order screen on take-profit/stop-loss; the order goes out as
     * a condition order, listed on the condition-order page (not in today's orders), and its line modifies it.
     */
    @Test
    public void conditionOrderFromHoldingListedAndModified() throws Exception {
        MultiAssetFragment assets = tradeHome();
        // "Condition" opens the order screen with the take-profit/stop-loss type already set.
        TradeOrderActivity screen = orderFromHolding(assets, "HSBC HOLDINGS", R.id.tv_action_condition);
        // The order type is read from the decor view, since the label is in the activity's window.
        assertEquals(home.getString(R.string.order_type_tp_sl), text(screen.getWindow().getDecorView(), R.id.tv_order_type));
        screen.findViewById(R.id.tv_sell).performClick();
        EditText price = screen.findViewById(R.id.et_price);
        StandIn.await(() -> price.getText().length() > 0);
        // Sell 1000 at 70 as a condition order.
        price.setText("70");
        ((EditText) screen.findViewById(R.id.et_quantity)).setText("1000");
        screen.findViewById(R.id.btn_submit).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.yx_dialog_confirm).performClick();
        StandIn.await(() -> ((EditText) screen.findViewById(R.id.et_quantity)).getText().length() == 0);
        // Condition orders are not listed among today's orders, so the server still reports none.
        assertEquals(0, StandIn.call(TradeLoader.get().queryTodayOrderRecord("HK")).getData().size());

        ((androidx.viewpager.widget.ViewPager) assets.requireView().findViewById(R.id.view_pager)).setCurrentItem(3);
        idle();
        // Page 3 of the pager lists condition orders per account.
        RecyclerView conditions = child(assets, AccountListConditionOrSmartOrderFragment.class).requireView().findViewById(R.id.recycler_view);
        // The order's name comes from the stock's quote ("HSBC Holdings"), not from the request's
        // symbol name.
        String working = home.getString(R.string.order_status_waiting);
        // The order is named by the stock's quote.
        StandIn.await(() -> firstLine(conditions).equals("HSBC Holdings S 1000@70 " + working));
        ((android.view.ViewGroup) row(conditions, 0).findViewById(R.id.item_layout_content)).getChildAt(0).performClick();
        idle();
        // Tapping the order line opens a modify dialog with its own quantity field.
        androidx.appcompat.app.AlertDialog modify = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) modify.findViewById(R.id.et_quantity)).setText("500");
        // The positive button sends the change. The line is awaited until it shows 500 in place of
        // 1000.
        modify.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await(() -> firstLine(conditions).equals("HSBC Holdings S 500@70 " + working));
    }

    /**
     * A page of "Orders by account" shows a cancel made in today's orders when it comes into view
     * again; after a fund-account switch the holdings are those of the new account at once.
     */
    @Test
    public void pagesShowLatestAfterCancelAndAccountSwitch() throws Exception {
        // A working HSBC buy is placed first, so that there is an order to cancel.
        StandIn.call(TradeLoader.get().entrustOrder(order("00005", "HSBC HOLDINGS", 60, 400)));
        MultiAssetFragment assets = tradeHome();
        androidx.viewpager.widget.ViewPager pager = assets.requireView().findViewById(R.id.view_pager);
        // Page 2 is shown first, so that it has drawn the working order before the cancel.
        pager.setCurrentItem(2);
        idle();
        RecyclerView byAccount = child(assets, AccountListTodayOrderFragment.class).requireView().findViewById(R.id.recycler_view);
        StandIn.await(() -> firstLine(byAccount).endsWith(home.getString(R.string.order_status_waiting)));
        // Page 1 is today's orders, where the cancel is made.
        pager.setCurrentItem(1);
        idle();
        cancelTodaysHsbcOrder(assets);
        String cancelled = home.getString(R.string.order_status_cancelled);
        // Holds the same ViewModel instance that the fragment holds, since it is scoped to assets.
        MultiAssetViewModel model = new androidx.lifecycle.ViewModelProvider(assets).get(MultiAssetViewModel.class);
        // The first card's first today order must reach status "6" in the model before page 2
        // returns. The assertion can then be made at once, without waiting.
        StandIn.await(() -> "6".equals(model.assetsData().getValue().holdAssetRespVOS.get(0).todayOrders.get(0).status));
        pager.setCurrentItem(2);
        idle();
        // Coming back into view, the page shows the cancelled status from the model.
        assertTrue(firstLine(byAccount).endsWith(cancelled));

        assets.requireView().findViewById(R.id.tv_fund_account).performClick();
        // Row 1 is the margin account, which again asks for the trade password.
        row(StandIn.findRecycler(shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()), 1).performClick();
        idle();
        android.app.Dialog password = ShadowDialog.getLatestDialog();
        ((AuthInputView) password.findViewById(R.id.password_et)).getEditText().setText("135790");
        password.findViewById(R.id.submit_btn).performClick();
        // Awaited in two steps: first the switch, then an empty holdings list for the new account.
        StandIn.await(() -> "80001002".equals(SingleManager.getUserInfo().getFundAccount()));
        StandIn.await(() -> holdList(assets).getAdapter().getItemCount() == 0);
    }

    /** "Orders by account" and "Condition orders" show their cards again after a visit to the holdings. */
    @Test
    public void orderPagesKeepCardsAfterHoldings() throws Exception {
        MultiAssetFragment assets = tradeHome();
        com.google.android.material.tabs.TabLayout pages = assets.requireView().findViewById(R.id.tab_pages);
        // Tab 3 (condition orders) is visited first so that the cards load.
        pages.getTabAt(3).select();
        idle();
        StandIn.await(() -> cards(assets).getAdapter().getItemCount() == 4);
        // Visits holdings (tab 0) and then "Orders by account" (tab 2). The loop after this checks
        // that both order pages still have their cards.
        for (int page : new int[] {0, 2}) {
            pages.getTabAt(page).select();
            idle();
        }
        for (Class<? extends Fragment> page : Arrays.asList(AccountListTodayOrderFragment.class, AccountListConditionOrSmartOrderFragment.class)) {
            RecyclerView list = child(assets, page).requireView().findViewById(R.id.recycler_view);
            // Row 0 of each page is still the HK card, with the count "(0)".
            assertEquals(home.getString(R.string.card_hk_stocks) + "(0)", text(row(list, 0), R.id.account_name_tv));
        }
    }

    // ---- rules and error paths ----

    /** The trade tab keeps the login until the trade password is right; logging out brings it back. */
    @Test
    public void tradeTabNeedsTradeLogin() throws Exception {
        home.selectTab(MainActivity.TAG_TRADE);
        TradeContainerFragment tab = (TradeContainerFragment) home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_TRADE);
        // No tradeHome() here, because this test needs the login page and a wrong password.
        View login = tab.getContent().requireView();
        ((AuthInputView) login.findViewById(R.id.password_input)).getEditText().setText("wrong-pass");
        // A wrong password keeps the login page. The refusal dialog with its service link is
        // awaited.
        login.findViewById(R.id.login_button).performClick();
        // The refusal's tip (with its service link) comes with the answer.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_service) != null);
        // Content stays FundPwdLoginFragment and trade login stays false after a refusal.
        assertTrue(tab.getContent() instanceof FundPwdLoginFragment);
        assertFalse(SingleManager.getUserInfo().isTradeLogin());
        // Dismissed so that the next dialog lookup does not find this one.
        ShadowDialog.getLatestDialog().dismiss();

        ((AuthInputView) login.findViewById(R.id.password_input)).getEditText().setText("Passw0rd1");
        // Same login view, now with the right password.
        login.findViewById(R.id.login_button).performClick();
        StandIn.await(() -> tab.getContent() instanceof MultiAssetFragment);
        // Chen has a crypto account: the crypto home is offered too.
        com.google.android.material.tabs.TabLayout kinds = tab.requireView().findViewById(R.id.tab_account);
        // The account kind tabs are shown only for a user with a crypto account.
        assertEquals(View.VISIBLE, kinds.getVisibility());
        // Tab 1 switches the content to the crypto home.
        kinds.getTabAt(1).select();
        idle();
        assertTrue(tab.getContent() instanceof com.fentalor.stock.module.trade.hold.CryptoAssetFragment);

        // Clearing user info is enough for the tab to go back to the login page.
        SingleManager.getUserInfo().clearUserInfo();
        StandIn.await(() -> tab.getContent() instanceof FundPwdLoginFragment);
    }

    /** A logout while the home is in the background brings the trade login back on return. */
    @Test
    public void logoutInBackgroundBringsTradeLoginBack() throws Exception {
        tradeHome();
        // Pause and then stop, as when the app goes to the background.
        controller.pause().stop();
        // Logout happens while the activity is stopped; idle runs whatever it posts.
        SingleManager.getUserInfo().clearUserInfo();
        idle();
        // The login page is expected only after start and resume, once the home is back in the
        // foreground.
        controller.start().resume();
        TradeContainerFragment tab = (TradeContainerFragment) home.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_TRADE);
        StandIn.await(() -> tab.getContent() instanceof FundPwdLoginFragment);
    }

    /** With 2FA on, the fund transfer asks for the trade password in the grid dialog, which verifies it. */
    @Test
    public void fundTransferWith2faUsesGridPasswordDialog() throws Exception {
        // The strategy is global on SingleManager, so the app's own strategy is saved here and put
        // back in finally.
        IFeatureStrategy appStrategy = SingleManager.getFeatureStrategy();
        // Only SETTING_2FA is enabled, which routes the transfer through the grid password dialog.
        SingleManager.putFeatureStrategy(TestFeatures.of(EnumSet.of(Feature.SETTING_2FA)));
        // try/finally restores the strategy even if an assertion fails.
        try {
            Class<? extends Activity> screenClass = com.fentalor.stock.module.trade.FundAllocationActivity.class;
            // The screen is built directly from an intent carrying HKD and "hk", instead of being
            // reached through the UI.
            Intent intent = new Intent(home, screenClass).putExtra("PARAMS_CURRENCY", "HKD").putExtra("PARAMS_MARKET", "hk");
            Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
            TextView out = screen.findViewById(R.id.tv_out_account);
            // The outgoing account text must load before an amount can be submitted.
            StandIn.await(() -> out.getText().toString().contains("8000"));
            ((EditText) screen.findViewById(R.id.et_amount)).setText("100");
            // With 2FA on, the submit opens the grid password dialog instead of sending the
            // transfer.
            screen.findViewById(R.id.tv_submit).performClick();
            idle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The dialog must contain a GridPasswordView.
            com.fentalor.stock.views.GridPasswordView grid = dialog.findViewById(R.id.grid_password_view);
            assertNotNull(grid);
            ((EditText) grid.getChildAt(1)).setText("135790");
            // Typing the password in the grid's child triggers verification. The screen finishes
            // only after the password has been verified and the transfer has gone through.
            StandIn.await(screen::isFinishing);
            // The result screen is started before the transfer screen finishes.
            assertEquals("com.fentalor.stock.module.trade.FundAllocateApplyResultActivity",
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Always restores the app's strategy for the tests that follow.
            SingleManager.putFeatureStrategy(appStrategy);
        }
    }

    /** Quick date ranges are applied by the server: "today" leaves out the seeded older orders. */
    /** Order detail: a row of the order history opens that order with the fields of its row. */
    @Test
    public void historyRowOpensOrderDetail() throws Exception {
        // Started with home as the context, so the intent is queued on home's shadow and popped by
        // nextStarted.
        AllOrderActivity.start(home, "hk", Arrays.asList(1), AllOrderActivity.OrderType.ORDER, null, true);
        AllOrderActivity screen = Robolectric.buildActivity(AllOrderActivity.class, nextStarted()).setup().get();
        // The list is the RecyclerView that StandIn.findRecycler finds inside the view pager.
        RecyclerView list = StandIn.findRecycler(screen.findViewById(R.id.view_pager));
        // These are the three seeded orders in the default range; none are placed in this test.
        StandIn.await(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).performClick();
        // The history row starts the detail screen, and its order id travels as "key_order_id".
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(4000104L, intent.getLongExtra("key_order_id", 0));
        Activity detail = Robolectric.buildActivity(com.fentalor.stock.module.trade.order.OrderDetailActivity.class, intent).setup().get();
        // The detail text loads asynchronously; it is ready when it starts with the code line.
        StandIn.await(() -> text(detail.getWindow().getDecorView(), R.id.tv_content).startsWith("Code: 00700.HK"));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_content).contains("Filled/Quantity: 100/200\nStatus: "
                + home.getString(R.string.order_status_part_cancelled)));
        // The title is the stock's name.
        assertEquals("TENCENT", detail.getTitle().toString());
    }

    /** A holding's "Orders": the stock's orders of all dates, in order rows that open the order. */
    @Test
    public void holdingOrdersOpenTheOrder() throws Exception {
        RecyclerView holds = holdList(tradeHome());
        // "Orders" on the TENCENT holding opens its orders across all dates.
        row(holds, column(holds, R.id.tv_name).indexOf("TENCENT")).findViewById(R.id.tv_action_detail).performClick();
        Activity orders = Robolectric.buildActivity(com.fentalor.stock.module.trade.order.OrderDetailSimpleActivity.class, nextStarted()).setup().get();
        RecyclerView list = orders.findViewById(R.id.recycler_view);
        // The adapter is set only after loading, so it is checked for null before its count is
        // read.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("TENCENT/" + home.getString(R.string.order_status_part_cancelled),
                "TENCENT/" + home.getString(R.string.order_status_all_traded)), names(list));
        // Row 1 is the fully traded TENCENT order, which opens with its own order id.
        row(list, 1).performClick();
        assertEquals(4000101L, shadowOf(orders).getNextStartedActivity().getLongExtra("key_order_id", 0));
    }

    /** An asset card's account: the cards of that fund account with their assets, and its holdings. */
    @Test
    public void assetCardOpensItsAccount() throws Exception {
        // The account screen is reached from the HK card's header (v_assets_info).
        RecyclerView cards = cards(tradeHome());
        StandIn.await(() -> cards.getAdapter().getItemCount() == 4);
        row(cards, 0).findViewById(R.id.v_assets_info).performClick();
        Activity account = Robolectric.buildActivity(com.fentalor.stock.module.trade.hold.AccountActivity.class, nextStarted()).setup().get();
        RecyclerView list = account.findViewById(R.id.recycler_view);
        // Three cards for the fund account, and three lines of values in tv_content.
        StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        String values = text(account.getWindow().getDecorView(), R.id.tv_content);
        assertTrue(values, values.startsWith(home.getString(R.string.card_hk_stocks) + ": total "));
        // 380,200 + 133,700 = 513,900, the HK card's market value, shown with two decimals.
        assertTrue(values, values.contains("market value 513900.00"));
        // One line per card, so the split gives three lines.
        assertEquals(3, values.split("\n").length);
        assertEquals("80001001", account.getTitle().toString());
    }

    /**
     * Both queries use pages of 30 on HK. Range "0" returns only the order just placed, while
     * range "2" also returns four seeded orders: 1 + 4 = 5.
     */
    @Test
    public void quickDateRangeOfRecords() throws Exception {
        StandIn.call(TradeLoader.get().entrustOrder(order("00005", "HSBC HOLDINGS", 50, 100)));
        // The order placed above is the only one in range "0".
        assertEquals(1, StandIn.call(TradeLoader.get().queryAllOrderRecord(
                new com.fentalor.stock.module.trade.api.request.TradeOrderRequest(null, null, "0", "HK", null, 1, 30, ""))).getData().list.size());
        // The same query with range "2" counts the new order and the seeded ones.
        assertEquals(5, StandIn.call(TradeLoader.get().queryAllOrderRecord(
                new com.fentalor.stock.module.trade.api.request.TradeOrderRequest(null, null, "2", "HK", null, 1, 30, ""))).getData().list.size());
    }
}
