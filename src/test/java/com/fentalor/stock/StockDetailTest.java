/*
 * Robolectric tests that drive the stock detail page and the screens it opens: alerts, financial
 * reports, warrants, deal statistics, profile, capital-flow, quote and analysis tabs. Each test
 * starts a StandIn server in setUp and stops it in tearDown, so the standIn field and its server
 * data are fresh for every test. Tests open a StockDetailActivity from stock ids, follow the next
 * started intent into the following screen with next(), and poll with StandIn.await until
 * asynchronous answers reach the views. Where the quote level matters, a test signs in, posts a
 * new level to the server's test endpoint and refreshes user info before acting. The level is then
 * read back through SingleManager, so that step has to finish before the screen is opened or
 * refreshed.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.widget.TextViewKt;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockWarningActivity;
import com.fentalor.stock.module.quote.stockquote.WaringTypeActivity;
import com.fentalor.stock.module.quote.stockquote.WarningSetActivity;
import com.yx.quote.domainmodel.model.Stock;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceIncomeChartFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.FragmentRefreshHelper;
import com.fentalor.stock.module.quote.stockquote.tickanddeal.TickDealActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.WarrantProfileFragment;
import com.fentalor.stock.module.quote.stockquote.views.PurchaseProgressBar;
import com.fentalor.stock.module.quote.view.economic.EconomicView;
import com.fentalor.stock.module.quote.view.economic.UsSellingEconomicView;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.module.quote.view.stockdetail.StockBrokerTraditionalView;
import com.fentalor.stock.module.quote.view.stockdetail.StockQuoteBasicView;
import com.fentalor.stock.module.quote.view.stockdetail.StockTimeSharingView;
import com.fentalor.stock.module.quote.warrant.WarrantActivity;
import com.fentalor.stock.module.quote.warrant.WarrantFragment;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.state.StateLayout;
import com.google.gson.JsonObject;
import com.yx.basic.common.SingleManager;

import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock page and its sections against the stand-in (data/stock.json, quotes.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {

    /**
     * Server handle for the current test: its server member is used to inject failures (fail) and
     * to build request URLs (url), and post() sends test-only JSON such as quote-level changes.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before each test, so the field is never null inside a test and no server
        // state carries over from an earlier test.
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        // Runs after each test, including failed ones, so the next test's start() does not meet a
        // running server.
        standIn.stop();
    }

    /**
     * The ids go in as a string ArrayList extra with index 0, so the page shows the first id.
     * setup() drives create, start, resume and visible, so the views exist on return, but their
     * data still arrives later and callers must await it.
     */
    private static StockDetailActivity openStock(String... ids) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS, new ArrayList<>(Arrays.asList(ids)))
                .putExtra(StockDetailActivity.KEY_INDEX, 0);
        return Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
    }

    private static <A extends Activity> A next(Activity from, Class<A> type) {
        // getNextStartedActivity takes the intent off the shadow's queue and returns null when
        // nothing was started, in which case the next line throws a NullPointerException instead
        // of a comparison failure.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names lets a wrong target fail with both names in the message; the same
        // intent then builds the real next screen, so its extras reach it unchanged.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Casts to TextView, so an id that is missing or is not a TextView ends in an exception rather
     * than an assertion failure.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The first view of this type under root, or null. */
    private static <V extends View> V findView(View root, Class<V> type) {
        // Depth-first and pre-order: root itself is checked first, then each child subtree in
        // child order, and the first match found wins. With two matching views, the one reached
        // first in that order is returned.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                V found = findView(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        // The window's decor view is searched so that ids anywhere in the window are found, not
        // only those in the content view.
        return text(screen.getWindow().getDecorView(), id);
    }

    private JsonObject alerts() throws Exception {
        // Request body for the server's alert list, naming code 00700 on market hk, the same stock
        // the alert tests open as "hk00700"; serverAlertStatus sends it on every poll.
        JsonObject body = new JsonObject();
        body.addProperty("stockCode", "00700");
        body.addProperty("stockMarket", "hk");
        return body;
    }

    /** The alerts of a stock: listed, switched, deleted; adding waits for a quote level. */
    @Test
    public void alertsListSwitchDeleteAndAdd() throws Exception {
        // Alerts belong to a signed-in user, and serverAlertStatus sends that user's token, so
        // signing in has to come first.
        standIn.loginChen();
        StockDetailActivity page = openStock("hk00700");
        // The price text is "--" until the quote arrives; the entry is tapped only after that.
        StandIn.await(() -> !"--".equals(text(page, R.id.tv_stock_price)));
        page.findViewById(R.id.entry_alerts).performClick();
        StockWarningActivity alerts = next(page, StockWarningActivity.class);
        RecyclerView list = alerts.findViewById(R.id.warning_rv);
        // Both counts are checked because the adapter can hold three items before three row views
        // are laid out, and getChildAt below needs the views.
        StandIn.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("Price above", text(list.getChildAt(0), R.id.condition_name_tv));
        assertEquals("420", text(list.getChildAt(0), R.id.condition_value_tv));
        assertEquals("5%", text(list.getChildAt(1), R.id.condition_value_tv));
        assertEquals("Once a day", text(list.getChildAt(1), R.id.condition_frequency_tv));
        // A decimal point in the alert screen's price shows a number has replaced the placeholder.
        StandIn.await(() -> text(alerts, R.id.stock_price_tv).contains("."));
        // The second alert is off: switching it on sends status 1.
        Switch second = list.getChildAt(1).findViewById(R.id.condition_switch);
        assertFalse(second.isChecked());
        second.setChecked(true);
        // The server is polled rather than the switch, so the test only moves on once the change
        // has reached the server; "n2" is the id of the second row's alert.
        StandIn.await(() -> serverAlertStatus("n2") == 1);
        // A refused switch goes back on.
        standIn.server.fail("news/api/stock-remind/price/v1", 500100, 1);
        second.setChecked(false);
        // The switch is looked up again on each poll, because the row can be rebound after the
        // refusal.
        StandIn.await(() -> ((Switch) list.getChildAt(1).findViewById(R.id.condition_switch)).isChecked());
        // Deleting the first removes it here and on the server.
        list.getChildAt(0).findViewById(R.id.condition_delete_tv).performClick();
        // serverAlertStatus returns -1 once id "n1" is in neither returned array, i.e. the server
        // no longer lists it.
        StandIn.await(() -> serverAlertStatus("n1") == -1);
        // Three rows less the deleted one leaves two in the adapter.
        assertEquals(2, list.getAdapter().getItemCount());
        // At the free level adding asks to get quotes; with a level it opens the type picker.
        alerts.findViewById(R.id.btn_add_container).performClick();
        // At the free level the add button shows a dialog, and the next lines check it started no
        // screen; the dialog is dismissed before that check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertEquals(null, shadowOf(alerts).getNextStartedActivity());
        // Same steps as raiseHkLevel with level 2: post the new level for the signed-in user,
        // refresh user info, then wait until SingleManager reports it.
        JsonObject raise = new JsonObject();
        raise.addProperty("uuid", 10000001);
        raise.addProperty("market", "hk");
        raise.addProperty("level", 2);
        standIn.post("stand-in/test/quote-permission", raise);
        UserUtil.refreshUserInfo();
        StandIn.await(() -> SingleManager.getUserInfo().getQuotePermission("hk") == 2);
        alerts.findViewById(R.id.btn_add_container).performClick();
        Intent picker = shadowOf(alerts).getNextStartedActivity();
        assertEquals(WaringTypeActivity.class.getName(), picker.getComponent().getClassName());
        // assertArrayEquals also fails on a different length, so the picker must receive exactly
        // one form type, 11.
        assertArrayEquals(new int[]{11}, picker.getIntArrayExtra("formTypes"));
        // The picker leaves out the pattern already set; "Price below" at 380, every time, is saved.
        WaringTypeActivity types = Robolectric.buildActivity(WaringTypeActivity.class, picker).setup().get();
        ViewGroup rows = types.findViewById(R.id.type_list);
        // The type list has 13 rows when the picker opens with the pattern already set.
        assertEquals(13, rows.getChildCount());
        // Row index 1 is chosen; the assertions after saving expect it to produce "Price below".
        rows.getChildAt(1).performClick();
        WarningSetActivity set = next(types, WarningSetActivity.class);
        ((EditText) set.findViewById(R.id.value_et)).setText("380");
        ((RadioGroup) set.findViewById(R.id.frequency_group)).check(3);
        // Two alerts were left after the delete and one is added, giving the three rows saveAlert
        // waits for; the new alert shows at index 1.
        RecyclerView shown = saveAlert(set);
        assertEquals("Price below", text(shown.getChildAt(1), R.id.condition_name_tv));
        assertEquals("380", text(shown.getChildAt(1), R.id.condition_value_tv));
        assertEquals("Every time", text(shown.getChildAt(1), R.id.condition_frequency_tv));
    }

    /** An alert opened from the list is edited and saved in place. */
    @Test
    public void alertEditSavesTheExistingOne() throws Exception {
        standIn.loginChen();
        // Opens the alert list directly with a Stock extra instead of going through the stock
        // page, so no quote wait is needed first.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StockWarningActivity.class)
                .putExtra(StockWarningActivity.EXTRA_STOCK_ID, Stock.newStock("hk", "00700"));
        StockWarningActivity alerts = Robolectric.buildActivity(StockWarningActivity.class, intent).setup().get();
        RecyclerView list = alerts.findViewById(R.id.warning_rv);
        StandIn.await(() -> list.getChildCount() == 3);
        // The row's content area is tapped, not its switch or delete button, and this opens the
        // edit screen for that alert.
        list.getChildAt(0).findViewById(R.id.warning_option_content).performClick();
        WarningSetActivity set = next(alerts, WarningSetActivity.class);
        EditText value = set.findViewById(R.id.value_et);
        // The edit screen starts filled with the existing value of the first alert.
        assertEquals("420", value.getText().toString());
        value.setText("430");
        RecyclerView shown = saveAlert(set);
        // The edited value is still at index 0 and the list still has three rows, so the save
        // replaced the alert instead of adding a new one.
        assertEquals("430", text(shown.getChildAt(0), R.id.condition_value_tv));
        assertEquals("Price above", text(shown.getChildAt(0), R.id.condition_name_tv));
    }

    /** Saves the alert screen and opens the alert list it goes back to (showHud "1"). */
    private static RecyclerView saveAlert(WarningSetActivity set) throws InterruptedException {
        // Save finishes the edit screen asynchronously, so the intent back to the list is read
        // only after isFinishing turns true.
        set.findViewById(R.id.save_btn).performClick();
        StandIn.await(set::isFinishing);
        Intent back = shadowOf(set).getNextStartedActivity();
        assertEquals("1", back.getStringExtra(StockWarningActivity.EXTRA_SHOW_HUD));
        // A fresh alert-list activity is built from the returned intent and awaited to three rows;
        // both callers end with three alerts, so this helper fits only that count.
        RecyclerView list = Robolectric.buildActivity(StockWarningActivity.class, back).setup().get().findViewById(R.id.warning_rv);
        StandIn.await(() -> list.getChildCount() == 3);
        return list;
    }

    /** From the stock page: a US share offers the options entry, which goes through the option gate. */
    @Test
    public void usStockPageOpensOptionGate() throws Exception {
        standIn.loginChen();
        // No quote-level change is made, so the options entry must show for a US share at the
        // signed-in user's default level.
        StockDetailActivity page = openStock("usAAPL");
        StandIn.await(() -> page.findViewById(R.id.entry_options).getVisibility() == View.VISIBLE);
        // The warrants entry stays hidden for a US share.
        assertEquals(View.GONE, page.findViewById(R.id.entry_warrants).getVisibility());
        page.findViewById(R.id.entry_options).performClick();
        // next() asserts the options tap started the US quote statement screen.
        next(page, com.fentalor.stock.module.user.UsQuoteStatementActivity.class);
    }

    private static StockFinanceActivity openFinance() throws InterruptedException {
        StockDetailActivity page = openStock("hk00700");
        // Waits for the finance entry and for the loaded price together before tapping.
        StandIn.await(() -> page.findViewById(R.id.entry_finance).getVisibility() == View.VISIBLE
                && !"--".equals(text(page, R.id.tv_stock_price)));
        page.findViewById(R.id.entry_finance).performClick();
        return next(page, StockFinanceActivity.class);
    }

    /** The financial-report screen from the stock page: chart tab first, text tab on choice. */
    @Test
    public void financeScreenChartAndTextTabs() throws Exception {
        StockFinanceActivity finance = openFinance();
        // The chart fragment is found without waiting, so it is added during setup under tag
        // "CHART".
        Fragment chart = finance.getSupportFragmentManager().findFragmentByTag("CHART");
        assertNotNull(chart);
        finance.findViewById(R.id.radio_list).performClick();
        // The "TEXT" fragment is added asynchronously after the radio tap, hence the wait.
        StandIn.await(() -> finance.getSupportFragmentManager().findFragmentByTag("TEXT") != null);
        assertTrue(finance.getSupportFragmentManager().findFragmentByTag("TEXT") instanceof FinanceListFragment);
        // The chart reference taken earlier stays valid because switching tabs hides the chart
        // instead of removing it.
        assertTrue(chart.isHidden());
    }

    /** The income card: latest revenue, net income and margin, and the chart's lines. */
    @Test
    public void incomeChartCard() throws Exception {
        StockFinanceActivity finance = openFinance();
        // "INCOME" is a child of the "CHART" fragment's own manager; the && order checks the
        // parent before asking its child manager, so no null is dereferenced while polling.
        StandIn.await(() -> finance.getSupportFragmentManager().findFragmentByTag("CHART") != null
                && finance.getSupportFragmentManager().findFragmentByTag("CHART").getChildFragmentManager().findFragmentByTag("INCOME") != null);
        FinanceIncomeChartFragment income = (FinanceIncomeChartFragment) finance.getSupportFragmentManager()
                .findFragmentByTag("CHART").getChildFragmentManager().findFragmentByTag("INCOME");
        View card = income.getView();
        StandIn.await(() -> !"--".equals(text(card, R.id.tv_value_1)));
        // The 亿 suffix stands for units of 10^8. The third value is net income over revenue: 2200
        // / 7400 = 0.29729…, shown as 29.73%.
        assertEquals("7400.00亿", text(card, R.id.tv_value_1));
        assertEquals("2200.00亿", text(card, R.id.tv_value_2));
        assertEquals("29.73%", text(card, R.id.tv_value_3));
        assertEquals("(2025 FY)", text(card, R.id.tv_date));
        FinanceChartView chartView = card.findViewById(R.id.chart_view);
        // The chart holds two lines, its first series has four points, and its maximum percent
        // must be 30.91 within 0.001.
        assertEquals(2, chartView.getData().getLines().size());
        assertEquals(4, chartView.getData().getSeries().get(0).getPoints().size());
        assertEquals(30.91, chartView.getData().getMaxPercent(), 0.001);
    }

    private static FinanceListFragment openStatements() throws Exception {
        StockFinanceActivity finance = openFinance();
        // The figures load at once and again when the latest quarter is known: wait for both answers (a period
        // picked before the second would be reset by it).
        java.util.concurrent.atomic.AtomicInteger incomeLoads = new java.util.concurrent.atomic.AtomicInteger();
        // Registered before the radio tap so the list fragment's view creation is observed;
        // recursive false limits it to fragments of the activity's own manager, where "TEXT" is
        // added.
        finance.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, android.os.Bundle state) {
                if (f instanceof FinanceListFragment) {
                    // doAfterTextChanged is a Kotlin extension whose callback returns Unit, so
                    // from Java the lambda has to return Unit.INSTANCE.
                    TextViewKt.doAfterTextChanged(v.findViewById(R.id.tv_total_revenues), text -> {
                        incomeLoads.incrementAndGet();
                        return Unit.INSTANCE;
                    });
                }
            }
        }, false);
        finance.findViewById(R.id.radio_list).performClick();
        StandIn.await(() -> finance.getSupportFragmentManager().findFragmentByTag("TEXT") != null);
        FinanceListFragment list = (FinanceListFragment) finance.getSupportFragmentManager().findFragmentByTag("TEXT");
        // Two text changes on the revenue field stand for the two answers; returning after the
        // first would let the second overwrite a period chosen by the caller.
        StandIn.await(() -> incomeLoads.get() == 2);
        return list;
    }

    /** The statements start on the latest period; another period reloads its section. */
    @Test
    public void statementsWithPeriodPicker() throws Exception {
        FinanceListFragment list = openStatements();
        View root = list.getView();
        // The statements start on the annual period, and the unit label follows the stock's
        // currency.
        assertEquals("Annual", text(root, R.id.tv_income_period));
        assertEquals("(2025-12-31)", text(root, R.id.tv_income_date));
        assertEquals("7400.00亿", text(root, R.id.tv_total_revenues));
        assertEquals("12.12%", text(root, R.id.tv_total_revenues_yoy));
        assertEquals("Unit: HKD", text(root, R.id.tv_income_unit));
        // The cash-flow section loads on its own request, so its value is awaited separately from
        // the income figures.
        StandIn.await(() -> !"--".equals(text(root, R.id.tv_cash_net_change)));
        assertEquals("200.00亿", text(root, R.id.tv_cash_net_change));
        // The third quarter for the income section.
        root.findViewById(R.id.tv_income_period).performClick();
        // The period popup is read from the application shadow as the latest shown popup; its
        // content is a LinearLayout of options, and child 2 is the third option.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.LinearLayout options = (android.widget.LinearLayout) popup.getContentView();
        options.getChildAt(2).performClick();
        StandIn.await(() -> "(2025-09-30)".equals(text(root, R.id.tv_income_date)));
        assertEquals("Q3", text(root, R.id.tv_income_period));
        assertEquals("5500.00亿", text(root, R.id.tv_total_revenues));
        // No third quarter a year before: the year-on-year figures go back to "--".
        assertEquals("--", text(root, R.id.tv_total_revenues_yoy));
        // The liability section keeps its earlier date, so a period change reloads only the income
        // section.
        assertEquals("(2025-12-31)", text(root, R.id.tv_liability_date));
    }

    /** A CBBC's profile tab: terms from the F10 service and the underlying from the quote. */
    @Test
    public void warrantProfileTab() throws Exception {
        // hk67890 is opened without signing in.
        StockDetailActivity page = openStock("hk67890");
        WarrantProfileFragment profile = (WarrantProfileFragment) tabFragment(page, "profile");
        // The tab's view can be null while the fragment is being created, so it is checked first;
        // && keeps text() from receiving null.
        StandIn.await(() -> profile.getView() != null && !"--".equals(text(profile.getView(), R.id.profile_issuer))
                && !"--".equals(text(profile.getView(), R.id.tv_name_control)));
        View root = profile.getView();
        assertEquals("Fentalor Securities", text(root, R.id.profile_issuer));
        assertEquals("Bull", text(root, R.id.profile_stock_property));
        assertEquals("Cash settlement", text(root, R.id.profile_clean_form));
        assertEquals("Tencent", text(root, R.id.tv_name_control));
        // Prices show three decimals; 5000.00万 is 5000 × 10^4 = 5 × 10^7 in the 万 (10^4) unit.
        assertEquals("380.000", text(root, R.id.tv_price_ruler));
        assertEquals("1000", text(root, R.id.tv_count_perhand));
        assertEquals("2027-03-30", text(root, R.id.tv_deadline));
        assertEquals("2027-03-24", text(root, R.id.tv_date_last));
        assertEquals("2026-03-01", text(root, R.id.tv_date_come));
        assertEquals("5000.00万", text(root, R.id.tv_num_publish));
        assertEquals("385.000", text(root, R.id.profile_recovery_price));
        // The underlying's name opens its page.
        root.findViewById(R.id.tv_name_control).performClick();
        // Tapping the underlying's name starts a new stock page whose id list holds only the
        // underlying, hk00700.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Arrays.asList("hk00700"), intent.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS));
    }

    /** The step bar reads its own title and sub-title sizes and draws its steps. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void purchaseProgressBarSizes() {
        // A plain Activity is enough as the context for constructing the view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both sets use the same title size and differ only in sub-title size (10sp against 30sp);
        // only the first sets the current position, to "2".
        AttributeSet small = Robolectric.buildAttributeSet().addAttribute(R.attr.sqb_title_size, "20sp")
                .addAttribute(R.attr.sqb_sub_title_size, "10sp").addAttribute(R.attr.sqb_current_position, "2").build();
        AttributeSet large = Robolectric.buildAttributeSet().addAttribute(R.attr.sqb_title_size, "20sp")
                .addAttribute(R.attr.sqb_sub_title_size, "30sp").build();
        PurchaseProgressBar a = new PurchaseProgressBar(activity, small);
        PurchaseProgressBar b = new PurchaseProgressBar(activity, large);
        // Height is unspecified so the bar picks its own height from its text sizes, while the
        // width is fixed at 600 pixels for both.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        a.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), unspecified);
        b.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), unspecified);
        // With only the sub-title size differing, the taller measurement of b shows that the
        // sub-title size feeds into the height.
        assertTrue(a.getMeasuredHeight() < b.getMeasuredHeight());
        assertEquals(2, a.getHighlightPosition());
        // No titles are set in the attributes, yet the title array has four entries.
        assertEquals(4, a.getTitleArray().length);
        a.layout(0, 0, 600, a.getMeasuredHeight());
        // The sub-title list is emptied before drawing, and NATIVE graphics mode lets the draw
        // really render into the ARGB_8888 bitmap; the last step checks that drawing completes
        // without an exception.
        a.setSubTitleArray(new ArrayList<>());
        a.draw(new Canvas(Bitmap.createBitmap(600, a.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The statements refresh through the Refreshable contract; a failing call ends on the error view. */
    @Test
    public void statementsRefreshAndFailure() throws Exception {
        FinanceListFragment list = openStatements();
        // canRefresh must be false for the statements fragment.
        assertFalse(FragmentRefreshHelper.canRefresh(list));
        // The income endpoint is made to fail, so the refresh below gets an error answer.
        standIn.server.fail("news/api/f10/income/v1", 500, 4);
        list.refreshData();
        // The error view is looked for inside the income section's StateLayout, so an error shown
        // by another section would not satisfy the wait.
        StateLayout income = list.getView().findViewById(R.id.state_income);
        StandIn.await(() -> income.findViewById(R.id.tv_error).isShown());
    }

    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each warrant name text holds at least two lines, and the second is the code; a row
            // with one line would throw ArrayIndexOutOfBoundsException.
            names.add(text(list.getChildAt(i), R.id.tv_warrant_name).split("\n")[1]);
        }
        return names;
    }

    /** An HK stock's warrant tab: the list sorted by a tapped column, filtered by type. */
    @Test
    public void warrantListSortAndFilter() throws Exception {
        StockDetailActivity page = openStock("hk00700");
        WarrantFragment warrants = (WarrantFragment) tabFragment(page, "warrants");
        RecyclerView list = warrants.getView().findViewById(R.id.recycler_view);
        // Two warrants are listed by default, 67890 before 12345.
        StandIn.await(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("67890", "12345"), rowNames(list));
        // Price, descending, then ascending (the free level sees the 15-minute-old prices).
        View priceColumn = ((android.view.ViewGroup) warrants.getView().findViewById(R.id.title_container)).getChildAt(0);
        priceColumn.performClick();
        priceColumn.performClick();
        StandIn.await(() -> rowNames(list).equals(Arrays.asList("12345", "67890")));
        // The asterisk after the price is part of the expected text at the signed-in user's
        // default level.
        assertEquals("0.260*", text(list.getChildAt(0), R.id.tv_warrant_price));
        // Bulls only.
        warrants.getView().findViewById(R.id.tv_warrant_type).performClick();
        // The type filter popup is shown asynchronously; its rows sit in the first child of its
        // content view, and row 0 with confirm keeps only bulls.
        StandIn.await(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.ViewGroup rows = (android.view.ViewGroup) ((android.view.ViewGroup) popup.getContentView()).getChildAt(0);
        rows.getChildAt(0).performClick();
        popup.getContentView().findViewById(R.id.select_popup_confirm).performClick();
        StandIn.await(() -> list.getChildCount() == 1);
        assertEquals(Arrays.asList("67890"), rowNames(list));
        // Tapping a row opens that warrant's own page, with the market prefix added to its code.
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(Arrays.asList("hk67890"), intent.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS));
    }

    /** The stock page's warrant entry opens the standalone list with the underlying's header and counts. */
    @Test
    public void warrantScreenFromStockPage() throws Exception {
        // This test does not sign in before opening the page.
        StockDetailActivity page = openStock("hk00700");
        // The entry shows before the quote; the quote's answer gives it its action.
        StandIn.await(() -> page.findViewById(R.id.entry_warrants).getVisibility() == View.VISIBLE
                && !"--".equals(text(page, R.id.tv_stock_price)));
        page.findViewById(R.id.entry_warrants).performClick();
        WarrantActivity screen = next(page, WarrantActivity.class);
        // The list lives in the activity's fragment, so views are found under that fragment's
        // root.
        View root = screen.getFragment().getView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        StandIn.await(() -> list.getChildCount() == 2 && root.findViewById(R.id.layout_warrant_info).getVisibility() == View.VISIBLE);
        // Two warrants in all, one call and one bull: the bulls-only filter in the previous test
        // left 67890, so 12345 is the call.
        assertEquals("HK00700: 1 calls, 0 puts, 1 bulls, 0 bears", text(root, R.id.layout_warrant_info));
        // The header's price is awaited until it contains a decimal point.
        StandIn.await(() -> ((com.fentalor.stock.module.quote.warrant.view.StockItem2) root.findViewById(R.id.layout_stock_info))
                .getPriceText().toString().contains("."));
    }

    /** Picks row i of the latest list popup (a FilterPopup), binding the row as the list would. */
    private static void pickInLatestPopup(int i) {
        // The latest popup from the application shadow is taken to be the list popup just opened
        // by the caller's tap.
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = findRecycler(popup.getContentView());
        // A holder of view type 0 is created and bound to position i directly, so the pick does
        // not depend on the popup's RecyclerView having laid out its rows; the click listener set
        // while binding then handles the tap.
        RecyclerView.ViewHolder holder = rows.getAdapter().createViewHolder(rows, 0);
        rows.getAdapter().bindViewHolder(holder, i);
        holder.itemView.performClick();
    }

    private static RecyclerView findRecycler(View view) {
        // Depth-first like findView: the view itself first, then each child subtree in order,
        // returning the first RecyclerView or null.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> dealPrices(View root) {
        List<String> prices = new ArrayList<>();
        android.view.ViewGroup rows = root.findViewById(R.id.deal_rows);
        // When the rows container is missing the loop does not run and an empty list comes back,
        // so empty results are confirmed through tv_deal_empty.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            prices.add(text(rows.getChildAt(i), R.id.tv_deal_price));
        }
        return prices;
    }

    /** Deal statistics from the stock page, filtered by direction, session and trading day. */
    @Test
    public void dealStatisticsWithFilters() throws Exception {
        StockDetailActivity page = openStock("hk00700");
        page.findViewById(R.id.entry_deals).performClick();
        TickDealActivity deals = next(page, TickDealActivity.class);
        View root = deals.getWindow().getDecorView();
        StandIn.await(() -> dealPrices(root).size() == 5);
        // All-day deals in the listed order: five prices.
        assertEquals(Arrays.asList("406.000", "405.000", "404.000", "402.000", "398.000"), dealPrices(root));
        assertEquals("All day", text(root, R.id.tv_period));
        // Neutral deals only: none today.
        root.findViewById(R.id.tv_direction).performClick();
        // Option 3 of the direction popup is the neutral filter, and it leaves no deals.
        pickInLatestPopup(3);
        StandIn.await(() -> dealPrices(root).isEmpty() && root.findViewById(R.id.tv_deal_empty).isShown());
        assertEquals("Neutral only", text(root, R.id.tv_direction));
        // All directions in the afternoon session.
        root.findViewById(R.id.tv_direction).performClick();
        // Option 0 restores all directions.
        pickInLatestPopup(0);
        // Every pick asks anew and no answer is dropped: a late all-day answer would overwrite the afternoon's.
        StandIn.await(() -> dealPrices(root).size() == 5);
        root.findViewById(R.id.tv_period).performClick();
        // Option 3 of the period popup keeps two of the five deals, 406.000 and 398.000.
        pickInLatestPopup(3);
        StandIn.await(() -> dealPrices(root).equals(Arrays.asList("406.000", "398.000")));
        // An earlier trading day.
        StandIn.await(() -> "2026-12-15".equals(text(root, R.id.tv_trading_day)));
        root.findViewById(R.id.tv_trading_day).performClick();
        // Option 1 of the trading-day popup is the earlier day, which has one deal at 400.000.
        pickInLatestPopup(1);
        StandIn.await(() -> dealPrices(root).equals(Arrays.asList("400.000")));
        assertEquals("2026-12-14", text(root, R.id.tv_trading_day));
    }

    /** The session label follows the session the screen was opened for. */
    @Test
    public void dealSessionLabelMatchesSession() throws Exception {
        // Opens the deal screen directly with a Stock extra and session type 2.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TickDealActivity.class)
                .putExtra(TickDealActivity.KEY_STOCK, com.yx.quote.domainmodel.model.Stock.newStock("hk", "00700"))
                .putExtra(TickDealActivity.KEY_SESSION_TYPE, 2);
        TickDealActivity deals = Robolectric.buildActivity(TickDealActivity.class, intent).setup().get();
        View root = deals.getWindow().getDecorView();
        // The session label is set before any data arrives, since it is asserted without waiting.
        assertEquals("Morning", text(root, R.id.tv_period));
        StandIn.await(() -> !dealPrices(root).isEmpty());
        // The session-2 deals are the three of the five all-day prices that the afternoon filter
        // left out.
        assertEquals(Arrays.asList("405.000", "404.000", "402.000"), dealPrices(root));
    }

    /** An A-share's profile tab: industry, company, holders and dividends (three, then all). */
    @Test
    public void ashareProfileTab() throws Exception {
        // An A-share id, sz000001, gives the page the "ashare_profile" tab.
        StockDetailActivity page = openStock("sz000001");
        Fragment profile = tabFragment(page, "ashare_profile");
        // The holder count is the last figure awaited; the other profile figures are read once it
        // is filled.
        StandIn.await(() -> profile.getView() != null && !"--".equals(text(profile.getView(), R.id.holds_number_tv)));
        View root = profile.getView();
        assertEquals("Banks", text(root, R.id.industry_name_tv));
        assertEquals("-0.63%", text(root, R.id.profile_roc));
        assertEquals("1991-04-03", text(root, R.id.launch_date_tv));
        // The 万 suffix stands for 10^4: 48.00万 is 480,000 holders.
        assertEquals("48.00万 holders", text(root, R.id.holds_number_tv));
        assertEquals("4.04万 shares", text(root, R.id.holding_each_tv));
        assertEquals("Ping An Insurance(49.56%)", text(root, R.id.top_holder_tv));
        RecyclerView dividends = root.findViewById(R.id.dividend_recycler_view);
        // Three dividend rows show first; tapping more shows all four and turns the label to "Show
        // less".
        StandIn.await(() -> dividends.getAdapter().getItemCount() == 3);
        root.findViewById(R.id.dividend_more_tv).performClick();
        assertEquals(4, dividends.getAdapter().getItemCount());
        assertEquals("Show less", text(root, R.id.dividend_more_tv));
        // The industry opens its plate's page.
        root.findViewById(R.id.view_industry).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The industry row opens the plate's page with id shBK01.
        assertEquals(Arrays.asList("shBK01"), intent.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS));
    }

    /** An HK stock's capital-flow tab: amounts, bars and pie, AI notes; chips behind the quote level. */
    @Test
    public void capitalFlowTab() throws Exception {
        // Signed in but at the default level, so the chips start behind the level guide.
        standIn.loginChen();
        StockDetailActivity page = openStock("hk00700");
        Fragment flow = tabFragment(page, "capital_flow");
        StandIn.await(() -> flow.getView() != null && !"--".equals(text(flow.getView(), R.id.tv_inflow)));
        View root = flow.getView();
        com.github.mikephil.charting.charts.PieChart pie = root.findViewById(R.id.pie_chart);
        // More than one pie entry and a positive sum are needed; each value's label ends with "
        // %".
        StandIn.await(() -> pie.getData().getDataSet().getEntries().size() > 1);
        float sum = pie.getData().getYValueSum();
        assertTrue(sum > 0);
        assertTrue(pie.getValueText(pie.getData().getDataSet().getEntries().get(0)).endsWith(" %"));
        com.fentalor.stock.module.quote.view.turnover.CapFlowBarChart inflow = root.findViewById(R.id.inflow_chart);
        // The inflow bar chart has three entries.
        assertEquals(3, inflow.getData().getEntries().size());
        // The AI daily note.
        StandIn.await(() -> root.findViewById(R.id.layout_content) != null && root.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        assertEquals("Tencent: the day", text(root, R.id.tv_title));
        // At the free level the chips are replaced by the level guide.
        com.fentalor.stock.module.quote.stockquote.views.StockChipView chips = root.findViewById(R.id.stub_chip) == null
                ? findChip(root) : null;
        assertNotNull(chips);
        assertEquals("Chip distribution needs real-time quotes.", chips.getInfoText().toString());
        // With a level the chips load: the average cost of all deals seen.
        JsonObject raise = new JsonObject();
        raise.addProperty("uuid", 10000001);
        raise.addProperty("market", "hk");
        raise.addProperty("level", 2);
        standIn.post("stand-in/test/quote-permission", raise);
        UserUtil.refreshUserInfo();
        StandIn.await(() -> SingleManager.getUserInfo().getQuotePermission("hk") == 2);
        ((com.fentalor.stock.module.quote.stockquote.StockCashFlowFragment) flow).refreshData();
        StandIn.await(() -> chips.getData() != null);
        assertEquals("Average cost 399.29", chips.getInfoText().toString());
    }

    /** Chip detail: the chips of the capital-flow tab open the average cost, the share in profit and the bands. */
    @Test
    public void chipDetailFromCapitalFlow() throws Exception {
        standIn.loginChen();
        // The level is raised before the page opens, so the tab loads the chips on its first
        // request.
        raiseHkLevel(2);
        StockDetailActivity page = openStock("hk00700");
        Fragment flow = tabFragment(page, "capital_flow");
        StandIn.await(() -> flow.getView() != null && findChip(flow.getView()) != null && findChip(flow.getView()).getData() != null);
        com.fentalor.stock.module.quote.stockquote.views.StockChipView chips = findChip(flow.getView());
        chips.performClick();
        // The chip detail is built straight from the page's next started intent, without next()'s
        // class check.
        Activity detail = Robolectric.buildActivity(com.fentalor.stock.module.quote.stockquote.ChipDetailActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView bands = detail.findViewById(R.id.recycler_view);
        StandIn.await(() -> bands.getAdapter() != null);
        // The band list has exactly one item per chip in the chip view's data.
        assertEquals(chips.getData().getChips().size(), bands.getAdapter().getItemCount());
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_content).contains("Average cost: 399.29\n"));
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tv_content).contains("In profit: "));
    }

    /** At the free level the chip detail shows the level guide and asks nothing. */
    @Test
    public void chipDetailNeedsQuoteLevel() throws Exception {
        standIn.loginChen();
        // The detail gets a Stock with code and name under the "stock" extra; at the default level
        // its text is the guide alone.
        Activity detail = Robolectric.buildActivity(com.fentalor.stock.module.quote.stockquote.ChipDetailActivity.class,
                new Intent().putExtra("stock", com.yx.quote.domainmodel.model.Stock.newStock("hk", "00700", "TENCENT"))).setup().get();
        assertEquals("Chip distribution needs real-time quotes.", text(detail.getWindow().getDecorView(), R.id.tv_content));
    }

    private static com.fentalor.stock.module.quote.stockquote.views.StockChipView findChip(View view) {
        // Depth-first like findView, returning the first chip view or null.
        if (view instanceof com.fentalor.stock.module.quote.stockquote.views.StockChipView) {
            return (com.fentalor.stock.module.quote.stockquote.views.StockChipView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                com.fentalor.stock.module.quote.stockquote.views.StockChipView found = findChip(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Raises the signed-in Chen's HK quote level on the stand-in and waits until the app knows it. */
    private void raiseHkLevel(int level) throws Exception {
        // The uuid identifies the signed-in user, so a test calls this only after signing in; the
        // wait ends when SingleManager reports the given level.
        JsonObject raise = new JsonObject();
        raise.addProperty("uuid", 10000001);
        raise.addProperty("market", "hk");
        raise.addProperty("level", level);
        standIn.post("stand-in/test/quote-permission", raise);
        UserUtil.refreshUserInfo();
        StandIn.await(() -> SingleManager.getUserInfo().getQuotePermission("hk") == level);
    }

    private static View tab(StockDetailActivity page, String tag) throws InterruptedException {
        // Returns the tab's view, which can be null if the fragment has not created it yet.
        return tabFragment(page, tag).getView();
    }

    /** Selects the stock page's tab once it is offered, and gives its page. */
    private static Fragment tabFragment(StockDetailActivity page, String tag) throws InterruptedException {
        // Waits until the tag is among the offered tabs, selects it by the tag's index, and looks
        // the fragment up by the same tag in the detail fragment's child manager.
        StockDetailFragment detail = page.getCurrentFragment();
        StandIn.await(() -> detail.getTabTags().contains(tag));
        detail.selectTab(detail.getTabTags().indexOf(tag));
        return detail.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The quote tab at level 2: figures, 10-level order book, chart, deals, realtime ticks, broker queue. */
    @Test
    public void traditionalQuoteTab() throws Exception {
        standIn.loginChen();
        raiseHkLevel(2);
        StockDetailActivity page = openStock("hk00700");
        View quote = tab(page, "quote");
        // Every section loads on its own, so one wait covers the order book, chart points,
        // realtime ticks, deals and broker queue before any assertion.
        StandIn.await(() -> text(quote, R.id.pankou_view).contains("Bid 5")
                && ((StockTimeSharingView) quote.findViewById(R.id.chart_view)).getPoints().size() == 6
                && quote.findViewById(R.id.tick_list) != null && text(quote, R.id.tick_list).startsWith("16:00  408.0  25000")
                && text(quote, R.id.deal_view).startsWith("408.000  25000")
                && findView(quote, StockBrokerTraditionalView.class) != null
                && text(findView(quote, StockBrokerTraditionalView.class)).startsWith("Bid brokers: Fentalor Securities"));
        // At level 2 the order book lists named ask and bid levels with prices, and bid 1 also
        // shows a volume and a bracketed figure.
        assertTrue(text(quote, R.id.pankou_view).contains("Ask 1  408.200"));
        assertTrue(text(quote, R.id.pankou_view).contains("Bid 1  408.000  10000 (3)"));
        assertTrue(((StockQuoteBasicView) quote.findViewById(R.id.basic_view)).getFigures().toString().contains("High 408.000"));
        // The delay notice is hidden at level 2.
        assertEquals(View.GONE, quote.findViewById(R.id.layout_tick_detail_delay).getVisibility());
    }

    /** The free level sees one order-book level, no broker queue, and ticks under the delay notice. */
    @Test
    public void quoteTabAtFreeLevelIsDelayed() throws Exception {
        standIn.loginChen();
        StockDetailActivity page = openStock("hk00700");
        View quote = tab(page, "quote");
        // At the default level the first order-book level shows and no second one appears.
        StandIn.await(() -> text(quote, R.id.pankou_view).contains("Bid 1") && quote.findViewById(R.id.layout_tick_detail_delay) != null);
        assertFalse(text(quote, R.id.pankou_view).contains("Bid 2"));
        assertEquals(View.VISIBLE, quote.findViewById(R.id.layout_tick_detail_delay).getVisibility());
        // No broker queue view is created at all at the default level.
        assertEquals(null, findView(quote, StockBrokerTraditionalView.class));
        // Tapping more tick records shows a dialog.
        quote.findViewById(R.id.text_tick_record_more).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The analysis tab of an HK share: broker figures, short selling, southbound holdings, valuation. */
    @Test
    public void analysisTab() throws Exception {
        StockDetailActivity page = openStock("hk00700");
        View analysis = tab(page, "analysis");
        // The wait covers southbound holdings (four points, three rows), the valuation text and
        // the broker rows, all loaded separately.
        StandIn.await(() -> ((EconomicView) analysis.findViewById(R.id.ggt_hold_chart)).getPoints().size() == 4
                && ((RecyclerView) analysis.findViewById(R.id.ggt_recycler_view)).getAdapter().getItemCount() == 3
                && !text(analysis, R.id.tv_currency_valuation).isEmpty()
                && text(analysis, R.id.tv_economic_rows).startsWith("Fentalor Securities"));
        EconomicView selling = (EconomicView) analysis.findViewById(R.id.selling_ratio_chart);
        // The short-selling chart is awaited on its own until it has five points.
        StandIn.await(() -> selling.getPoints().size() == 5);
        assertEquals(20261209L, selling.getPoints().get(0).date);
        assertEquals(14.0, selling.getPoints().get(0).value, 0.01);
        assertEquals("19.43", text(analysis, R.id.tv_currency_valuation));
        assertEquals("19.05", text(analysis, R.id.tv_history_mean));
        ((android.widget.RadioButton) analysis.findViewById(R.id.valuation_radio_pb)).setChecked(true);
        StandIn.await(() -> "3.89".equals(text(analysis, R.id.tv_currency_valuation)));
        assertEquals("Current PB", text(analysis, R.id.tv_currency_valuation_label));
    }

    /** A US share's analysis: the US short-sale record, no HK short selling, southbound or broker sections. */
    @Test
    public void usAnalysisShowsShortSales() throws Exception {
        StockDetailActivity page = openStock("usAAPL");
        View analysis = tab(page, "analysis");
        // The US short-sale view is found by type, because it is not reached through a fixed id
        // here.
        StandIn.await(() -> findView(analysis, UsSellingEconomicView.class) != null
                && findView(analysis, UsSellingEconomicView.class).getPoints().size() == 2);
        // The second point is a percentage: 610000 / 4000000 × 100 = 15.25, compared within 1e-6.
        assertEquals(610000 / 4000000.0 * 100, findView(analysis, UsSellingEconomicView.class).getPoints().get(1).value, 1e-6);
        // HK-only sections are absent, while the selling-ratio stub stays in the tree.
        assertEquals(null, analysis.findViewById(R.id.ggt_hold_chart));
        assertEquals(null, analysis.findViewById(R.id.economic_radio_group));
        assertNotNull(analysis.findViewById(R.id.stub_selling_ratio));
    }

    /** The status of the signed-in user's alert on hk00700 on the server (-1 when gone). */
    private int serverAlertStatus(String id) {
        try {
            // Builds the list request from the server's base URL and sends the signed-in user's
            // token, so the answer lists only that user's alerts.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(standIn.server.url()
                    + "news/api/stock-remind/list/v1").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", SingleManager.getUserInfo().getToken());
            // The body from alerts() limits the list to hk00700.
            c.getOutputStream().write(alerts().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            JsonObject data = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(c.getInputStream(),
                    java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
            // Alerts come in two arrays and both are searched; the first element whose id matches
            // gives its status.
            for (String kind : new String[]{"stockNtfs", "stockForms"}) {
                for (com.google.gson.JsonElement e : data.getAsJsonArray(kind)) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return e.getAsJsonObject().get("status").getAsInt();
                    }
                }
            }
            // An id found in neither array reads as -1, the value the delete check waits for.
            return -1;
        } catch (Exception e) {
            // Any failure along the way (connection, parse, missing array) becomes an
            // AssertionError carrying the original exception.
            throw new AssertionError(e);
        }
    }
}
