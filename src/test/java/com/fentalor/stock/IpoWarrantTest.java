/*
 * Drives the IPO subscription screens and the warrant and CBBC market screens against a StandIn
 * started for each test, and also calls the loaders directly to check the server's rules for
 * applications. Tests that place orders follow one order of calls: loginChen, then tradeLogin for
 * a trade token, then open the screen with its extras, then StandIn.await until the asynchronous
 * load or result shows. Money is checked from both sides: the totals shown on screen against the
 * cash ledger the server holds for account 80001001, read through cash(). Lists are forced through
 * a phone-sized layout by laidOut, because rows exist only after layout.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.response.FinancialReportResponse;
import com.fentalor.stock.module.quote.api.response.IpoListResponse;
import com.fentalor.stock.module.quote.market.DerivativeMarketActivity;
import com.fentalor.stock.module.quote.market.DerivativeStockListActivity;
import com.fentalor.stock.module.quote.market.FinanceReportListActivity;
import com.fentalor.stock.module.quote.market.NewStockCenterActivity;
import com.fentalor.stock.module.quote.market.NewStockSubscribeRecordDetailActivity;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.module.quote.market.NewStockSubscribeActivity;
import com.fentalor.stock.module.quote.market.UsSubscribeConfirmActivity;
import com.fentalor.stock.module.quote.market.view.BullAndBearView;
import com.fentalor.stock.module.quote.market.view.FundFlowView;
import com.fentalor.stock.module.quote.market.view.GapLayout;
import com.fentalor.stock.module.quote.market.view.OutstandingDistributionView;
import com.fentalor.stock.module.quote.market.view.UnderlyingItemView;
import com.fentalor.stock.module.quote.warrant.WarrantStockSearchActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SigntureRequest;
import com.yx.basic.model.http.engine.base.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * IPO subscription and the warrant/CBBC pages from their
 * screens against the stand-in, then the application rules: financing interest, shortfall, the
 * trade password and the signed declarations. Chen (10000001) applies from 80001001 (HKD 500000,
 * USD 20000).
 */
@RunWith(RobolectricTestRunner.class)
public class IpoWarrantTest {

    /**
     * Fresh for each test; its server field gives access to the server's JSON data, which tests
     * read and change directly.
     */
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    /**
     * Obtains a trade token with the encrypted trade password and fails the test unless the server
     * accepts it. tradePasswordAsked leaves this step out to show that applications are refused
     * without it.
     */
    private void tradeLogin() throws Exception {
        BaseResponse<?> r = StandIn.call(new UserLoader().getTradeToken(PasswordEncryptor.encrypt("135790")));
        assertTrue(r.isSuccess());
    }

    /**
     * Reads the server's ledger: the "trade" data, then "cash", then account 80001001, then the
     * currency field. Because this is the server's figure, comparing it with the screen proves the
     * hold was applied, not just drawn.
     */
    private double cash(String currency) {
        return standIn.server.data("trade").getAsJsonObject("cash").getAsJsonObject("80001001").get(currency).getAsDouble();
    }

    /** Lays the list out at a phone's size and answers how many rows it shows. */
    private static int laidOut(RecyclerView list) {
        // Exact 1080 × 4000 specs make the RecyclerView create its rows. The height is large
        // enough that the count returned equals the adapter's item count in the checks below, for
        // example 5 and 5 in pickUnderlying.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, which fails the test loudly.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Extras come as key/value pairs: even indexes are keys and the following odd indexes are
     * values, so ("ipoID", "IPO2401") gives one extra. An odd count throws at extras[i + 1]; no
     * pairs gives an empty intent.
     */
    private static <T extends Activity> T open(Class<T> cls, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private NewStockSubscribeActivity openHkIpo() throws Exception {
        NewStockSubscribeActivity screen = open(NewStockSubscribeActivity.class, "ipoID", "IPO2401");
        // The subscribe button turns enabled only once the screen has loaded the offer, so this is
        // the wait for the load.
        StandIn.await(() -> screen.findViewById(R.id.tv_subscribe_now).isEnabled());
        return screen;
    }

    // ---- jobs ----

    /** The CBBC overview shows the underlying, outstanding bands, flows and signals. */
    @Test
    public void derivativeOverview() throws Exception {
        DerivativeMarketActivity screen = open(DerivativeMarketActivity.class, "DerivativeType", "cbbc");
        // The underlying view is reached as the parent of its switch button rather than by an id
        // of its own.
        UnderlyingItemView underlying = (UnderlyingItemView) screen.findViewById(R.id.tv_switch_underlying).getParent();
        StandIn.await(() -> underlying.getNameText().toString().startsWith("Hang Seng Index"));
        OutstandingDistributionView outstanding = screen.findViewById(R.id.mOutstandingDistributionView);
        StandIn.await(() -> outstanding.getVisibility() == View.VISIBLE);
        // HSI bulls 17400 + 17800 + 18000 lie in the first bands, bears 18800 and 19200 in the last.
        String bands = outstanding.getRowsText();
        // The full band text is passed as the assertion message so a failure shows the rows.
        assertTrue(bands, bands.startsWith("17400 - 17761 ") && bands.contains("Bull 26,000,000 / Bear 0 \n17761 - 18122 ")
                && bands.contains("Bull 83,000,000 / Bear 0"));
        // The bull total of 109,000,000 is the two bull band figures above added: 26,000,000 +
        // 83,000,000.
        StandIn.await(() -> "Bulls 3 (109,000,000 units) · Bears 2 (62,000,000 units)".equals(text(screen, R.id.tv_derivative_counts)));
        FundFlowView in = screen.findViewById(R.id.mFundInView);
        StandIn.await(() -> in.getRowsText().startsWith("Hang Seng Index HSI.HK 5,000,000  100%"));
        BullAndBearView signals = screen.findViewById(R.id.mBullAndBearView);
        StandIn.await(() -> signals.getRowsText().contains("TENCENT 00700.HK Bull"));
    }

    /** The underlyings list sorts by change and returns the one picked. */
    @Test
    public void pickUnderlying() throws Exception {
        DerivativeStockListActivity screen = open(DerivativeStockListActivity.class, "DerivativeType", "warrant");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Both conditions are needed: the adapter has five items and the layout has produced five
        // rows. laidOut lays the list out again on every poll.
        StandIn.await(() -> list.getAdapter().getItemCount() == 5 && laidOut(list) == 5);
        // Ascending by change: ALIBABA (-1.50%) first, then HSBC (-0.67%).
        View first = list.getChildAt(0);
        assertEquals("09988.HK", ((TextView) first.findViewById(R.id.stock_code_tv)).getText().toString());
        assertEquals("-1.50%", ((TextView) first.findViewById(R.id.roc_tv)).getText().toString());
        // Picking a row finishes the screen with the market and symbol as separate extras, taken
        // from the row shown as "09988.HK".
        first.performClick();
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("hk", result.getStringExtra("key_market"));
        assertEquals("09988", result.getStringExtra("key_symbol"));
    }

    /** The search finds an underlying by its code; the list returns the one picked there. */
    @Test
    public void searchUnderlying() throws Exception {
        DerivativeStockListActivity screen = open(DerivativeStockListActivity.class, "DerivativeType", "warrant");
        screen.findViewById(R.id.warrant_search_tv).performClick();
        // The search is started for a result; this returns its intent without launching it, so the
        // search screen is built from that intent.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        WarrantStockSearchActivity search = Robolectric.buildActivity(WarrantStockSearchActivity.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("00700");
        ViewGroup rows = search.findViewById(R.id.result_list);
        // result_list is a plain ViewGroup whose rows are its direct children. Typing the code
        // starts the search, and the wait ends on exactly one match.
        StandIn.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // Hands the search's result code and intent back to the list, which then finishes and
        // passes the pick on as its own result.
        shadowOf(screen).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(screen.isFinishing());
        assertEquals("hk", shadowOf(screen).getResultIntent().getStringExtra("key_market"));
        assertEquals("00700", shadowOf(screen).getResultIntent().getStringExtra("key_symbol"));
    }

    /** The results list pages through the coming results. */
    @Test
    public void financeReportList() throws Exception {
        FinanceReportListActivity screen = open(FinanceReportListActivity.class, "DerivativeType", "warrant");
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Four items is the total financeReportPaging finds across its pages (3, then 1).
        StandIn.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(screen.getString(R.string.warrant_finance_report_list), ((TextView) screen.findViewById(R.id.title_bar_title)).getText().toString());
    }

    /** An HK cash application with the first option; the total and the cash set aside agree. */
    @Test
    public void hkCashApplication() throws Exception {
        standIn.loginChen();
        tradeLogin();
        // loginChen and then tradeLogin come first; without the trade token the application would
        // be refused, as tradePasswordAsked shows.
        NewStockSubscribeActivity screen = openHkIpo();
        // 200 shares x 12.5 x 1.010077 = 2525.19, plus the booking fee 50.
        assertEquals("(200 shares) 2525.19 HKD", text(screen, R.id.tv_subscribe_money_value));
        assertEquals("Total 2,575.19 HKD", text(screen, R.id.tv_1));
        screen.findViewById(R.id.tv_subscribe_now).performClick();
        StandIn.await(screen::isFinishing);
        // After the application succeeds the screen finishes and opens a CommonWebViewActivity.
        assertEquals(CommonWebViewActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The server holds exactly the shown total: 500000 − 2575.19 = 497424.81, with 0.001
        // allowed for floating point.
        assertEquals(500000 - 2575.19, cash("HKD"), 0.001);
    }

    /** A US (international) order of a typed amount after the risk notice. */
    @Test
    public void usInternationalOrder() throws Exception {
        standIn.loginChen();
        tradeLogin();
        // Signs the declarations for IPO2403 first, since the server refuses an ECM order without
        // them (403 in signatureAndRepeatRules).
        sign("IPO2403");
        NewStockSubscribeActivity screen = open(NewStockSubscribeActivity.class, "ipoID", "IPO2403");
        // Waits until the USD available balance of 20,000.00 is shown, which means the account
        // data has loaded.
        StandIn.await(() -> ((TextView) screen.findViewById(R.id.tv_ecm_available)).getText().toString().contains("20,000.00"));
        assertTrue(((RadioButton) screen.findViewById(R.id.mInternationalRb)).isChecked());
        ((EditText) screen.findViewById(R.id.ecm_sub_money)).setText("5000");
        // 5000 typed gives a total of 5,025.00, so 25 is added on top of the amount.
        assertEquals("Total 5,025.00 USD", text(screen, R.id.tv_1));
        screen.findViewById(R.id.tv_subscribe_now).performClick();
        ((YXDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yx_dialog_confirm).performClick();
        StandIn.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // 20000 − 5025 = 14975, the 14,975.00 that the second screen shows as available.
        assertEquals(20000 - 5025, cash("USD"), 0.001);
        // Opened again by its id alone, the applied order has no ECM record to modify: the stand-in refuses a second one.
        NewStockSubscribeActivity again = open(NewStockSubscribeActivity.class, "ipoID", "IPO2403");
        StandIn.await(() -> ((TextView) again.findViewById(R.id.tv_ecm_available)).getText().toString().contains("14,975.00"));
        ((EditText) again.findViewById(R.id.ecm_sub_money)).setText("6000");
        again.findViewById(R.id.tv_subscribe_now).performClick();
        ((YXDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.yx_dialog_confirm).performClick();
        // The refusal reaches the user as this toast, and the screen stays open.
        StandIn.await(() -> "already applied, modify the order instead".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /** The declarations and a typed name post the signature and go on to the subscription. */
    @Test
    public void usDeclarationsAndSignature() throws Exception {
        standIn.loginChen();
        UsSubscribeConfirmActivity screen = open(UsSubscribeConfirmActivity.class, "ipoID", "IPO2403", "stockCode", "NLAB");
        View submit = screen.findViewById(R.id.tv_subscribe_now);
        // Submit stays disabled until a signature name is typed.
        assertFalse(submit.isEnabled());
        ((EditText) screen.findViewById(R.id.mSignatureEt)).setText("Chen Wei");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // peek leaves the intent queued, so get below can still take it once it is there.
        StandIn.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(NewStockSubscribeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("IPO2403", next.getStringExtra("ipoID"));
        // The signature is on file: the order it guards is now taken.
        tradeLogin();
        // The same applyEcm call that returns 403 in signatureAndRepeatRules succeeds here because
        // the signature was posted.
        assertTrue(StandIn.call(new IPOLoader().applyEcm("ECM2403", "1000")).isSuccess());
    }

    /** The IPO centre's US records tab lists the user's records with labels and the group panel. */
    @Test
    public void usSubscriptionRecords() throws Exception {
        standIn.loginChen();
        NewStockCenterActivity screen = open(NewStockCenterActivity.class);
        screen.findViewById(R.id.rb_ipo_records).performClick();
        // The record list is nested inside the records container, so it is looked up from there.
        RecyclerView list = screen.findViewById(R.id.ipo_record_container).findViewById(R.id.recycler_view);
        // Waits for an adapter, two laid-out rows and a visible group panel in the first row; the
        // group data can arrive after the rows.
        StandIn.await(() -> list.getAdapter() != null && laidOut(list) == 2
                && list.getChildAt(0).findViewById(R.id.layout_group).getVisibility() == View.VISIBLE);
        // The first row holds the newest record.
        View newest = list.getChildAt(0);
        assertEquals("Not allotted", ((TextView) newest.findViewById(R.id.tv_status_name)).getText().toString());
        assertEquals("1 of 3 joined", ((TextView) newest.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("Allotted", ((TextView) list.getChildAt(1).findViewById(R.id.tv_status_name)).getText().toString());
        assertEquals("40 shares", ((GapLayout) list.getChildAt(1).findViewById(R.id.gap_stock_published_time)).getValue1().toString());
    }

    /** IPO application detail: a record row opens the application with its offer, quantity, amount, fee and status. */
    @Test
    public void subscriptionRecordDetail() throws Exception {
        standIn.loginChen();
        NewStockCenterActivity screen = open(NewStockCenterActivity.class);
        screen.findViewById(R.id.rb_ipo_records).performClick();
        RecyclerView list = screen.findViewById(R.id.ipo_record_container).findViewById(R.id.recycler_view);
        StandIn.await(() -> list.getAdapter() != null && laidOut(list) == 2);
        // The second row is the allotted record; its click only queues the intent, so the detail
        // screen is built from that intent.
        list.getChildAt(1).performClick();
        Activity detail = Robolectric.buildActivity(NewStockSubscribeRecordDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        StandIn.await(() -> text(detail, R.id.tv_content).startsWith("Offer: "));
        // The currency name comes from YXUtils.getCurrencyName with code 1, so the expected text
        // follows the app's resources instead of a fixed word.
        assertEquals("Offer: ORVR NASDAQ\nType: International\nQuantity: 100\nAmount: 1525 " + YXUtils.getCurrencyName(detail, 1)
                + "\nFee: 25\nStatus: Allotted\nAllotted: 40", text(detail, R.id.tv_content));
        assertEquals("OLDRIVER CORP", detail.getTitle().toString());
    }

    // ---- rules ----

    /** Financing: the screen's interest on the loan and what the stand-in sets aside agree (cash part + interest). */
    @Test
    public void financingInterestAndHold() throws Exception {
        standIn.loginChen();
        tradeLogin();
        NewStockSubscribeActivity screen = openHkIpo();
        // Chooses financing; the cash part is then typed into et_crash_use.
        screen.findViewById(R.id.mFinanceRb).performClick();
        ((EditText) screen.findViewById(R.id.et_crash_use)).setText("500");
        // Loan 2525.19 + 100 - 500 = 2125.19 at 3.5% for 7 days.
        assertEquals("2125.19", text(screen, R.id.mFinanceAmountValueTv));
        // 1.43 matches 2125.19 × 0.035 × 7 / 365 ≈ 1.4265, rounded to two places.
        assertEquals("1.43 HKD", text(screen, R.id.mFinanceInterestValueTv));
        assertTrue(screen.findViewById(R.id.tv_subscribe_now).isEnabled());
        screen.findViewById(R.id.tv_subscribe_now).performClick();
        StandIn.await(screen::isFinishing);
        // The server holds the cash part plus the interest: 500 + 1.43 = 501.43, leaving
        // 499498.57.
        assertEquals(500000 - 501.43, cash("HKD"), 0.001);
        // The offer list from the server records the loan as the financing balance and the
        // interest as the financing amount of the first record.
        IpoListResponse offers = (IpoListResponse) StandIn.call(new IPOLoader().getIPOList()).getData();
        assertEquals(2125.19, offers.getRecords().get(0).getFinancingBalance(), 0.001);
        assertEquals(1.43, offers.getRecords().get(0).getFinancingAmount(), 0.001);
    }

    /** Too little cash: the stand-in refuses (406593) and the screen shows the shortfall. */
    @Test
    public void shortfallDialog() throws Exception {
        standIn.loginChen();
        tradeLogin();
        // Sets HKD cash to 1000 before the screen loads, below the 2,575.19 total.
        standIn.server.data("trade").getAsJsonObject("cash").getAsJsonObject("80001001").addProperty("HKD", 1000);
        NewStockSubscribeActivity screen = openHkIpo();
        screen.findViewById(R.id.tv_subscribe_now).performClick();
        // Other dialogs may show first, so the wait is for a MaterialDialog that has the shortfall
        // row.
        StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.gap_margin_money) != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Shortfall = 2575.19 − 1000 = 1575.19.
        assertEquals("1575.19 HKD", ((GapLayout) dialog.findViewById(R.id.gap_margin_money)).getValue1().toString());
        assertFalse(screen.isFinishing());
        assertEquals(1000, cash("HKD"), 0.001);
    }

    /** Without the trade password in this login the application is refused (100058) and the password is asked. */
    @Test
    public void tradePasswordAsked() throws Exception {
        // No tradeLogin here, so there is no trade token for this login.
        standIn.loginChen();
        NewStockSubscribeActivity screen = openHkIpo();
        screen.findViewById(R.id.tv_subscribe_now).performClick();
        // Either password input counts: a plain password_et or a grid_password_view.
        StandIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog().findViewById(R.id.password_et) != null
                || ShadowDialog.getLatestDialog().findViewById(R.id.grid_password_view) != null));
        assertEquals(500000, cash("HKD"), 0.001);
        assertFalse(screen.isFinishing());
    }

    /** A US order needs the declarations signed for that IPO first; an application is taken once. */
    @Test
    public void signatureAndRepeatRules() throws Exception {
        standIn.loginChen();
        tradeLogin();
        // Without a posted signature the ECM order is refused with 403.
        BaseResponse<?> unsigned = StandIn.call(new IPOLoader().applyEcm("ECM2403", "1000"));
        assertEquals(403, unsigned.getCode());
        Map<String, String> apply = new HashMap<>();
        apply.put("ipoId", "IPO2402");
        apply.put("applyType", "1");
        apply.put("applyQuantity", "1000");
        assertTrue(StandIn.call(new IPOLoader().applyIpo(apply)).isSuccess());
        // The identical second application for IPO2402 is refused with 409.
        assertEquals(409, StandIn.call(new IPOLoader().applyIpo(apply)).getCode());
        apply.put("applyType", "2");
        apply.put("ipoId", "IPO2401");
        apply.put("applyQuantity", "200");
        apply.put("cash", "100");
        // Below the least cash (2525.19 / 10).
        assertEquals(400, StandIn.call(new IPOLoader().applyIpo(apply)).getCode());
    }

    /** The results pages follow nextPageRef until hasMore is false. */
    @Test
    public void financeReportPaging() throws Exception {
        // Page reference 0 with a page size of 3 gives a full page and hasMore true.
        FinancialReportResponse first = StandIn.call(new MarketLoader().queryFinanceTop("warrant", 0, 3)).getData();
        assertEquals(3, first.getList().size());
        assertTrue(first.isHasMore());
        // The next reference from the first page gives the single remaining item and hasMore
        // false: 3 + 1 = 4 in all.
        FinancialReportResponse second = StandIn.call(new MarketLoader().queryFinanceTop("warrant", first.getNextPageRef(), 3)).getData();
        assertEquals(1, second.getList().size());
        assertFalse(second.isHasMore());
        assertEquals("00005", second.getList().get(0).getSymbol());
    }

    /**
     * Posts the signed declarations for one IPO id. The agreement names and URLs are
     * comma-separated lists, and the risk tips are eight lines joined by newlines. Fails the test
     * unless the server accepts the post.
     */
    private void sign(String ipoId) throws Exception {
        SigntureRequest request = new SigntureRequest();
        request.setStockId(ipoId);
        request.setAgreementName("FINRA RULE 5130,FINRA RULE 5131");
        request.setStockName("NLAB");
        request.setAgreementUrl("https://example.invalid/5130,https://example.invalid/5131");
        request.setAutograph("Chen Wei");
        request.setRiskTips("1\n2\n3\n4\n5\n6\n7\n8");
        assertTrue(StandIn.call(new UserLoader().postSignture(request)).isSuccess());
    }
}
