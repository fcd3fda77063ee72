/*
 * Drives the app's trade screens and popups under Robolectric against an in-process StandIn
 * server, and checks the server's order, holding, record and transfer rules through TradeLoader
 * and ConfigLoader. Each test gets a freshly started StandIn before MainActivity is built, and the
 * server is stopped afterwards. App calls return RxJava observables: call subscribes to one and
 * polls through StandIn.await until its answer arrives, while fill posts to a test path of the
 * server to fill an order the way an exchange would. Screen tests idle the main looper after each
 * click so that dialogs, popups and fragment views exist before they are inspected, and they read
 * lists through names and StandIn.row.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.config.api.ConfigLoader;
import com.fentalor.stock.module.trade.TradeOrderActivity;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.module.trade.api.request.TradeOrderRequest;
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse;
import com.fentalor.stock.module.trade.api.response.FundAllocateInfoResponse;
import com.fentalor.stock.module.trade.api.response.HoldInfo;
import com.fentalor.stock.module.trade.api.response.SystemConfigOtherResponse;
import com.fentalor.stock.module.trade.api.response.TodayOrderListBean;
import com.fentalor.stock.module.trade.api.response.TradeOrderResponse;
import com.fentalor.stock.module.trade.hold.model.AssetAccountItem;
import com.fentalor.stock.module.trade.order.OrderHostCallback;
import com.fentalor.stock.module.trade.order.OrderParams;
import com.fentalor.stock.module.trade.order.TodayOrderFragment;
import com.fentalor.stock.module.trade.order.TradeFragmentPagerAdapter;
import com.fentalor.stock.module.trade.order.adapter.OrderListAdapter;
import com.fentalor.stock.module.trade.views.AccountSwitchPopup;
import com.fentalor.stock.module.trade.views.AssetAccountPopup;
import com.fentalor.stock.module.trade.views.TradePositionPopup;
import com.google.gson.JsonObject;
import com.yx.basic.base.BaseFragment;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.request.ApplyAllocateRequest;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.core.Observable;
import orderitem.DividerItem;
import orderitem.EmptyOrderItem;
import orderitem.OrderListItem;
import tradeevent.OrderCountEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trade area through its screens and popups, and the trade rules of
 * the stand-in server (cash and holdings set aside, fills, cancels, records, transfers), against
 * the stand-in started in-process for each test; Chen (seed user 10000001) trades from 80001001.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    /**
     * Server started anew for each test in setUp; the tests log in through it and post fills,
     * failures and test requests to it.
     */
    private StandIn standIn;
    /**
     * Host activity used to launch the trade screens and to anchor the popups; order screens are
     * read back from its next started intent.
     */
    private MainActivity home;

    /**
     * The server is started before MainActivity is built, so any calls the activity makes while
     * being set up already reach it.
     */
    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Stopping the server here keeps one test's orders, fills and injected failures from reaching
     * the next test's fresh server.
     */
    @After
    public void tearDown() {
        standIn.stop();
    }

    // ---- helpers ----

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Every wait in this class goes through StandIn's polling, so slow answers are handled in
        // one place.
        StandIn.await(done);
    }

    /** Fills (part of) an order as the exchange would (test path of the stand-in). */
    private void fill(long orderId, double quantity) throws Exception {
        // The body names the order and how many shares to fill; a partial quantity leaves the rest
        // of the order working.
        JsonObject body = new JsonObject();
        body.addProperty("orderId", orderId);
        body.addProperty("quantity", quantity);
        // The server answers with a code field; 0 is the only value accepted, so a refused fill
        // fails the test right here.
        assertEquals(0, standIn.post("stand-in/test/fill-order", body).get("code").getAsInt());
    }

    /** Runs one of the app's calls and waits for its answer on the main thread. */
    private static <T> BaseResponse<T> call(Observable<BaseResponse<T>> observable) throws InterruptedException {
        // The subscribe callback may run on another thread, so the answer is handed over through
        // an AtomicReference that await polls.
        AtomicReference<BaseResponse<T>> result = new AtomicReference<>();
        observable.subscribe(result::set);
        // Only a non-null answer ends the wait, so an observable that errors or completes empty
        // keeps await waiting and never reaches the return.
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Always builds a limit order ("LMT"); side, price and quantity come from the caller, for
     * example side "B" at 190 for 50 shares.
     */
    private static EntrustOrderRequest order(String market, String symbol, String side, double price, double qty) {
        EntrustOrderRequest request = new EntrustOrderRequest();
        request.market = market;
        request.symbol = symbol;
        request.entrustSide = side;
        request.entrustType = "LMT";
        request.entrustPrice = price;
        request.entrustQty = qty;
        return request;
    }

    /**
     * Looks the account up by number in the transfer info for one currency and parses its
     * withdrawable balance as a double, so the tests can compare cash before and after a step.
     */
    private static double withdrawable(String currency, String fundAccount) throws InterruptedException {
        for (FundAllocateInfoResponse.FundAllocateAccount account : call(TradeLoader.get().requestFundAllocateInfo(currency)).getData().list) {
            if (account.getFundAccount().equals(fundAccount)) {
                return Double.parseDouble(account.getWithdrawBalance());
            }
        }
        // An account number missing from the list fails the test instead of returning a zero
        // balance that could hide the error.
        throw new AssertionError("no account " + fundAccount);
    }

    /**
     * Scans the market's holdings for the symbol and returns null when there is none, which
     * ordersMoveCashAndHoldings relies on after selling everything.
     */
    private static HoldInfo holding(String market, String symbol) throws InterruptedException {
        AccountAssetsResponse assets = call(TradeLoader.get().queryAccountAssets(market)).getData();
        for (HoldInfo hold : assets.getHoldInfos()) {
            if (hold.getSymbol().equals(symbol)) {
                return hold;
            }
        }
        return null;
    }

    /**
     * Launching records the intent on the shadow of home instead of starting a screen, so the
     * order screen is built by hand from that intent; the int is passed straight through as the
     * screen's type.
     */
    private TradeOrderActivity openOrderScreen(Stock stock, int type) {
        TradeOrderActivity.launcher.startOrder(home, stock, type);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(TradeOrderActivity.class, intent).setup().get();
    }

    /**
     * Page 1 of the pager is the one that holds today's orders; the looper is idled so the page's
     * fragment is created and has a view before it is searched for.
     */
    private static RecyclerView orderList(Activity activity) {
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : ((TradeOrderActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TodayOrderFragment) {
                // The list is taken from the TodayOrderFragment's own view, not from the activity,
                // because the fragment owns that view.
                return fragment.requireView().findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no today's orders page");
    }

    /**
     * Turns adapter items into readable strings, in adapter order, so that whole list layouts can
     * be compared in one assertion.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Object item : ((OrderListAdapter) list.getAdapter()).getItems()) {
            // Empty-state items read "(none)", dividers read "---", and every other item is cast
            // to OrderListItem and read by its name.
            names.add(item instanceof EmptyOrderItem ? "(none)" : item instanceof DividerItem ? "---" : ((OrderListItem) item).name);
        }
        return names;
    }

    /**
     * Fills code, name, price and quantity, submits, and then confirms; the confirm dialog only
     * exists after the idle that follows the click.
     */
    private static void placeOnScreen(TradeOrderActivity screen, String code, String name, String price, String qty) {
        ((EditText) screen.findViewById(R.id.et_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_price)).setText(price);
        ((EditText) screen.findViewById(R.id.et_quantity)).setText(qty);
        screen.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is assumed to be the submit confirmation; confirming it is what sends
        // the order.
        ShadowDialog.getLatestDialog().findViewById(R.id.yx_dialog_confirm).performClick();
    }

    // ---- one test per job ----

    /**
     * Today's orders of the market: working orders first (name sort toggles), a divider,
     * then finished ones; counts posted; a row's cancel action cancels at the server and reloads.
     */
    @Test
    public void todayOrdersWorkingFirstSortedAndCancellable() throws Exception {
        // The bus is subscribed before any order is placed, so every count the page posts
        // afterwards lands in counts.
        standIn.loginChen();
        List<OrderCountEvent> counts = new ArrayList<>();
        SingleManager.getRxBus().toObservable(OrderCountEvent.class).subscribe(counts::add);
        // The orders are placed through the loader before the screen opens, so the page's first
        // load already sees them: 400 HSBC to buy at 60, 100 Tencent to sell at 390 and 100 China
        // Mobile to buy at 70.
        long hsbc = call(TradeLoader.get().entrustOrder(order("hk", "00005", "B", 60, 400))).getData().orderId;
        long tencent = call(TradeLoader.get().entrustOrder(order("hk", "00700", "S", 390, 100))).getData().orderId;
        EntrustOrderRequest mobile = order("hk", "00941", "B", 70, 100);
        // A name is given in the request only for this order, and the list later shows exactly
        // this name for it.
        mobile.symbolName = "CHINA MOBILE";
        call(TradeLoader.get().entrustOrder(mobile));
        // Filling all 400 shares moves the HSBC order below the divider, among the finished
        // orders.
        fill(hsbc, 400);

        // A blank code with a null name opens the screen for the market alone, so the page lists
        // the whole market's orders.
        TradeOrderActivity screen = openOrderScreen(Stock.newStock("hk", "", null), 0);
        // The page loads its orders when made and again when shown; a late answer closes an open row: wait for each.
        await(() -> counts.size() == 1);
        // The first count comes from the page being made; showing page 1 triggers the second load.
        // Waiting for each one avoids a late answer closing a row the test has opened.
        RecyclerView list = orderList(screen);
        await(() -> counts.size() == 2);
        // Working orders come before the divider and finished ones after it: 2 working out of 3 in
        // total, which matches the counts posted last.
        assertEquals(Arrays.asList("CHINA MOBILE", "TENCENT", "---", "HSBC HOLDINGS"), names(list));
        OrderCountEvent last = counts.get(counts.size() - 1);
        assertEquals(3, last.total);
        assertEquals(2, last.now);

        // The first tap on the name header leaves this order as it is and the second reverses it;
        // only rows above the divider move.
        screen.findViewById(R.id.layoutName).performClick();
        assertEquals(Arrays.asList("CHINA MOBILE", "TENCENT", "---", "HSBC HOLDINGS"), names(list));
        screen.findViewById(R.id.layoutName).performClick();
        assertEquals(Arrays.asList("TENCENT", "CHINA MOBILE", "---", "HSBC HOLDINGS"), names(list));

        // Tapping a working order opens its actions; cancel asks, then cancels at the server.
        StandIn.row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View actions = StandIn.row(list, 0).findViewById(R.id.layout_actions);
        assertEquals(View.VISIBLE, actions.getVisibility());
        actions.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the cancel dialog is what sends the cancel; the list then reloads on its own.
        ShadowDialog.getLatestDialog().findViewById(R.id.yx_dialog_confirm).performClick();
        // The wait ends once the divider has moved up to index 1, meaning Tencent now counts as
        // finished.
        await(() -> names(list).size() == 4 && names(list).get(1).equals("---"));
        assertEquals(Arrays.asList("CHINA MOBILE", "---", "TENCENT", "HSBC HOLDINGS"), names(list));
        // The sell order had set 100 shares aside; after the cancel, all 1000 held shares are
        // available again.
        assertEquals(1000.0, holding("hk", "00700").getAvailableBalance(), 0.001);
        // The record status of the cancelled order is read from today's records by its id and
        // compared with "6" as the test expects.
        assertEquals("6", call(TradeLoader.get().queryTodayOrderRecord("HK")).getData().stream()
                .filter(o -> o.orderId == tencent).findFirst().get().status);
    }

    /**
     * The order screen places an order through the contracts (OrderHostCallback is the
     * host of its pages, OrderParams travels in the intent with its condition); the new order sets
     * cash aside and shows in today's orders; a modify from the list tells the host.
     */
    @Test
    public void orderScreenPlacesAndModifiesOrders() throws Exception {
        // The parcel round trip goes first: params are written, the parcel is rewound and a copy
        // is read back. Writing the copy again must give the same bytes, so the condition survives
        // the trip.
        standIn.loginChen();
        OrderParams params = new OrderParams();
        params.setMarket("hk");
        params.setCode("00700");
        params.setOrderType("LMT");
        OrderParams.Condition condition = new OrderParams.Condition();
        condition.setConditionType("33");
        params.setCondition(condition);
        params.setQuantity(200);
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        // Without rewinding, createFromParcel would read from the end of the written data.
        parcel.setDataPosition(0);
        OrderParams copy = OrderParams.CREATOR.createFromParcel(parcel);
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        assertTrue(Arrays.equals(parcel.marshall(), again.marshall()));
        // The condition is cleared before launching, so the screen opens with plain limit-order
        // params.
        params.setCondition(null);

        // Type 1 together with these params selects buy on the screen, and the code field is
        // filled from the stock.
        TradeOrderActivity.launcher.startOrderWithParams(home, Stock.newStock("hk", "00700", "TENCENT"), 1, params);
        TradeOrderActivity screen = Robolectric.buildActivity(TradeOrderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(screen instanceof OrderHostCallback);
        assertEquals("hk", screen.getCurrentMarket());
        assertEquals("00700", ((EditText) screen.findViewById(R.id.et_code)).getText().toString());
        assertTrue(screen.findViewById(R.id.tv_buy).isSelected());

        // Withdrawable HKD is read just before placing, so the next check sees only this order's
        // effect.
        double cash = withdrawable("HKD", "80001001");
        placeOnScreen(screen, "00700", "TENCENT", "370.5", "200");
        RecyclerView list = orderList(screen);
        await(() -> names(list).contains("TENCENT"));
        // A buy sets aside price times quantity: 370.5 × 200 = 74,100 HKD.
        assertEquals(cash - 370.5 * 200, withdrawable("HKD", "80001001"), 0.001);

        // Tapping the row opens its actions; Tencent is the only order, so it sits at index 0.
        StandIn.row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.row(list, 0).findViewById(R.id.tv_modify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Modify opens an AlertDialog whose price field is edited, and its positive button sends
        // the change.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_price)).setText("360");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait ends when the first list item's price reads "360", which happens after the list
        // has reloaded.
        await(() -> "360".equals(((OrderListItem) ((OrderListAdapter) list.getAdapter()).getItems().get(0)).price));
        // The amount set aside follows the new price: 360 × 200 = 72,000, so 2,100 HKD comes back
        // to withdrawable.
        assertEquals(cash - 360 * 200, withdrawable("HKD", "80001001"), 0.001);
    }

    /** A new code on the order screen drops the previous stock's name; the new stock's quote names it. */
    @Test
    public void orderScreenNamesTheNewCode() throws Exception {
        // No login here; the test only needs the quotes the screen loads for each code.
        TradeOrderActivity screen = openOrderScreen(Stock.newStock("hk", "00700", "Tencent"), 0);
        EditText code = screen.findViewById(R.id.et_code);
        EditText name = screen.findViewById(R.id.et_name);
        // Waiting for the first quote means a late answer for 00700 cannot put its name back after
        // the code has changed.
        await(() -> ((TextView) screen.findViewById(R.id.tv_quote)).getText().length() > 0);
        code.setText("09988");
        // Changing the text alone clears the name at once, even before a quote for the new code is
        // asked for.
        assertEquals("", name.getText().toString());
        // The quote for the new code is only asked for when the field loses focus, so the listener
        // is called by hand.
        code.getOnFocusChangeListener().onFocusChange(code, false);
        await(() -> "Alibaba".equals(name.getText().toString()));
    }

    /** A new code on the order screen, the price kept, is checked against the new stock's holding. */
    @Test
    public void orderScreenLimitsFollowTheNewCode() throws Exception {
        standIn.loginChen();
        // Type 2 makes the max-quantity label follow the holding of the current code: it ends in
        // 1000 for 00700.
        TradeOrderActivity screen = openOrderScreen(Stock.newStock("hk", "00700", "TENCENT"), 2);
        TextView max = screen.findViewById(R.id.tv_max_qty);
        await(() -> max.getText().toString().endsWith(" 1000"));
        EditText code = screen.findViewById(R.id.et_code);
        // The price field is left as it is; only the code changes, and the limit is checked again
        // once the field loses focus.
        code.setText("00005");
        code.getOnFocusChangeListener().onFocusChange(code, false);
        // The limit now ends in 2000, the holding of 00005, so the 1500 typed next is measured
        // against that figure.
        await(() -> max.getText().toString().endsWith(" 2000"));
        ((EditText) screen.findViewById(R.id.et_quantity)).setText("1500");
        screen.findViewById(R.id.btn_submit).performClick();
        // After submit the test expects a dialog to be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Transfer between own accounts behind the trade password; the in list leaves out the
     * chosen out account; "12.0" and "12.05" can be typed.
     */
    @Test
    public void fundTransferScreenMovesCash() throws Exception {
        // The activity is passed as a Class so the steps shared with transferOnScreen take it as a
        // parameter.
        Class<? extends Activity> screenClass = com.fentalor.stock.module.trade.FundAllocationActivity.class;
        standIn.loginChen();
        // The plain trade-password check (no 2FA grid, no account-login bypass).
        com.yx.basic.common.feature.IFeatureStrategy appStrategy = SingleManager.getFeatureStrategy();
        // SingleManager holds the strategy for the whole process, so the one in place is kept and
        // put back in finally, even when the transfer fails.
        SingleManager.putFeatureStrategy(TestFeatures.of(java.util.Collections.emptySet()));
        try {
            transferOnScreen(screenClass);
        } finally {
            SingleManager.putFeatureStrategy(appStrategy);
        }
    }

    private void transferOnScreen(Class<? extends Activity> screenClass) throws Exception {
        // Both currency and market are passed as extras; the accounts listed in the popups come
        // from what the screen loads for them.
        Intent intent = new Intent(home, screenClass).putExtra("PARAMS_CURRENCY", "USD").putExtra("PARAMS_MARKET", "us");
        Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();
        TextView out = screen.findViewById(R.id.tv_out_account);
        TextView in = screen.findViewById(R.id.tv_in_account);
        // The screen fills the accounts once its load returns, so the out account (80001002) is
        // awaited before the in account is checked.
        await(() -> out.getText().toString().contains("80001002"));
        assertTrue(in.getText().toString().contains("80001001"));

        out.performClick();
        android.widget.PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        // The out popup lists two accounts, and choosing row 1 makes 80001003 the out account.
        RecyclerView outList = StandIn.findRecycler(popup.getContentView());
        assertEquals(2, outList.getAdapter().getItemCount());
        StandIn.row(outList, 1).findViewById(R.id.tv_name).performClick();
        assertTrue(out.getText().toString().contains("80001003"));
        // The in popup is opened after the out account changes, so its list is built without
        // 80001003.
        in.performClick();
        RecyclerView inList = StandIn.findRecycler(shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView());
        List<String> inNames = new ArrayList<>();
        for (int i = 0; i < inList.getAdapter().getItemCount(); i++) {
            inNames.add(((TextView) StandIn.row(inList, i).findViewById(R.id.tv_name)).getText().toString());
        }
        assertEquals(2, inNames.size());
        assertFalse(inNames.toString().contains("80001003"));
        // The popup is dismissed so that later clicks reach the screen underneath it.
        shadowOf(screen.getApplication()).getLatestPopupWindow().dismiss();

        EditText amount = screen.findViewById(R.id.et_amount);
        // A trailing zero and two decimals are kept as typed, while the whole number 10000 is
        // shown with a comma.
        amount.setText("12.0");
        assertEquals("12.0", amount.getText().toString());
        amount.setText("12.05");
        assertEquals("12.05", amount.getText().toString());
        amount.setText("10000");
        assertEquals("10,000", amount.getText().toString());
        // Submit is expected to be disabled at 10,000; the out account starts at 8,000
        // withdrawable, as the balance checked at the end shows.
        assertFalse(screen.findViewById(R.id.tv_submit).isEnabled());
        amount.setText("1500.5");
        assertTrue(screen.findViewById(R.id.tv_submit).isEnabled());
        screen.findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submit opens the trade-password dialog; typing the password and pressing its button
        // sends the transfer.
        android.app.Dialog pwd = ShadowDialog.getLatestDialog();
        ((com.fentalor.stock.views.AuthInputView) pwd.findViewById(R.id.password_et)).getEditText().setText("135790");
        pwd.findViewById(R.id.submit_btn).performClick();
        // The screen finishes once the transfer is accepted, and then starts the apply-result
        // screen, which is checked by class name.
        await(screen::isFinishing);
        assertEquals("com.fentalor.stock.module.trade.FundAllocateApplyResultActivity",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // 1500.5 leaves 80001003 (8000 → 6499.5) and reaches 80001001 (20000 → 21500.5).
        assertEquals(8000 - 1500.5, withdrawable("USD", "80001003"), 0.001);
        assertEquals(20000 + 1500.5, withdrawable("USD", "80001001"), 0.001);
    }

    /** The fund-account dropdown lists the user's accounts by kind and reports the choice. */
    @Test
    public void accountSwitchPopupReportsChosenAccount() throws Exception {
        standIn.loginChen();
        // The accounts come from the logged-in user, so loginChen must run first.
        List<LoginResponse.FundAccount> accounts = SingleManager.getUserInfo().getAccountStatusInfoList();
        AccountSwitchPopup popup = new AccountSwitchPopup(home);
        AtomicReference<LoginResponse.FundAccount> chosen = new AtomicReference<>();
        popup.setOnAccountSelectedListener((position, account) -> chosen.set(account));
        // The first account is passed as the current one, so only row 0 shows the select mark.
        popup.updateAccounts(accounts, accounts.get(0));
        popup.showAsDropDown(home.findViewById(R.id.fl_container));
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, StandIn.row(list, 0).findViewById(R.id.image_select).getVisibility());
        // Row titles come from string resources according to the account's kind, and the account
        // number is shown in parentheses.
        assertEquals(home.getString(R.string.account_type_margin), ((TextView) StandIn.row(list, 1).findViewById(R.id.title_tv)).getText());
        assertEquals("(80001002)", ((TextView) StandIn.row(list, 1).findViewById(R.id.fund_account_tv)).getText());
        assertEquals(home.getString(R.string.virtual_asset_account), ((TextView) StandIn.row(list, 2).findViewById(R.id.title_tv)).getText());
        // A click reports the row's account to the listener and closes the popup.
        StandIn.row(list, 1).performClick();
        assertEquals("80001002", chosen.get().getFundAccount());
        assertFalse(popup.isShowing());
    }

    /** The asset-account dropdown marks the current card and reports the chosen one. */
    @Test
    public void assetAccountPopupReportsChosenCard() {
        // Both cards use the same icon; the items are told apart by their name, number and first
        // argument.
        AssetAccountItem hk = new AssetAccountItem(1, R.drawable.ic_account_crypto, "HK stocks", "80001001", true);
        AssetAccountItem crypto = new AssetAccountItem(5, R.drawable.ic_account_crypto, "Crypto", "80001003", true);
        AssetAccountPopup popup = new AssetAccountPopup(home);
        AtomicReference<AssetAccountItem> chosen = new AtomicReference<>();
        popup.setOnAssetSelectedListener((position, item) -> chosen.set(item));
        // The second argument marks the current card, so only row 1 shows the select mark.
        popup.setAssets(Arrays.asList(hk, crypto), crypto);
        popup.showAsDropDown(home.findViewById(R.id.fl_container));
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        assertEquals("HK stocks", ((TextView) StandIn.row(list, 0).findViewById(R.id.text_account_name)).getText());
        assertEquals(View.GONE, StandIn.row(list, 0).findViewById(R.id.image_select).getVisibility());
        assertEquals(View.VISIBLE, StandIn.row(list, 1).findViewById(R.id.image_select).getVisibility());
        // Tapping a row reports that same item instance and closes the popup.
        StandIn.row(list, 0).performClick();
        assertEquals(hk, chosen.get());
        assertFalse(popup.isShowing());
    }

    /** The position popup offers hide all / 100 / show all, dims the screen while shown. */
    @Test
    public void tradePositionPopupChoosesDisplay() {
        FrameLayout anchor = home.findViewById(R.id.fl_container);
        TradePositionPopup popup = new TradePositionPopup(home);
        AtomicReference<TradePositionPopup.PositionItem> chosen = new AtomicReference<>();
        // The listener is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
        popup.setPositionListener(item -> {
            chosen.set(item);
            return kotlin.Unit.INSTANCE;
        });
        // The item found by code "100" is marked as selected before showing, and it is row 1 of
        // the three rows.
        popup.selectItem(TradePositionPopup.PositionItem.Companion.fromCode("100"));
        popup.showAsDropDown(anchor);
        assertTrue(popup.isShowing());
        // While the popup is shown the host window's alpha is 0.6; dismissing it brings the alpha
        // back to 1.0.
        assertEquals(0.6f, home.getWindow().getAttributes().alpha, 0.001);
        RecyclerView list = StandIn.findRecycler(popup.getContentView());
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(StandIn.row(list, 1).findViewById(R.id.tv_trade_position).isSelected());
        assertFalse(StandIn.row(list, 0).findViewById(R.id.tv_trade_position).isSelected());
        // Row 2 carries the empty code "".
        StandIn.row(list, 2).performClick();
        assertEquals("", chosen.get().getCode());
        assertFalse(popup.isShowing());
        assertEquals(1.0f, home.getWindow().getAttributes().alpha, 0.001);
        // fromCode falls back to the hide-all item for an unknown code such as "x".
        assertEquals(home.getString(R.string.trade_position_hide_all), TradePositionPopup.PositionItem.Companion.fromCode("x").getTitle());
    }

    /**
     * The order-type sheet has one page per order type of the market (after-market and
     * overnight left out), opens on the chosen type, and names the market in its title.
     */
    @Test
    public void orderTypeSheetExplainsMarketTypes() throws Exception {
        // The sheet is created and set up by reflection, through its no-argument constructor and
        // its public methods.
        Class<?> sheetClass = com.fentalor.stock.module.trade.views.OrderTypeDescBottomDialog.class;
        List<com.fentalor.stock.module.trade.views.OrderTypeUtils.OrderTypeBean> types =
                com.fentalor.stock.module.trade.views.OrderTypeUtils.getDataWithStockMarket("us", 0, true, true, true);
        com.fentalor.stock.module.trade.views.OrderTypeUtils.OrderTypeBean trailing = types.stream()
                .filter(t -> t.code.equals("13")).findFirst().get();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) sheetClass.getConstructor().newInstance();
        // Items are loaded before showing, so the tabs exist when the view is created.
        sheetClass.getMethod("loadItemsForMarket", String.class, boolean.class).invoke(sheet, "us", true);
        sheetClass.getMethod("selectOrderType", trailing.getClass()).invoke(sheet, trailing);
        sheet.show(home.getSupportFragmentManager(), "types");
        // Idling lets the dialog fragment create its view before requireView is called.
        shadowOf(Looper.getMainLooper()).idle();
        View root = sheet.requireView();
        assertEquals(home.getString(R.string.fast_trade_order_type) + "(" + home.getString(R.string.us_stock) + ")",
                ((TextView) root.findViewById(R.id.tvTitle)).getText().toString());
        com.google.android.material.tabs.TabLayout tabs = root.findViewById(R.id.tabLayout);
        // The sheet shows two types fewer than the list it is built from; limit is always the
        // first tab.
        assertEquals(types.size() - 2, tabs.getTabCount());
        assertEquals(trailing.title, tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertEquals(home.getString(R.string.order_type_limit), tabs.getTabAt(0).getText().toString());
        assertEquals(com.google.android.material.tabs.TabLayout.MODE_SCROLLABLE, tabs.getTabMode());
    }

    /** Pages are known by their fragment; a page not in the adapter is dropped. */
    @Test
    public void pagerAdapterKnowsItsPages() {
        // Two pages of the same fragment class, one for each market, with the titles given in the
        // same order.
        BaseFragment first = TodayOrderFragment.newInstance("hk");
        BaseFragment second = TodayOrderFragment.newInstance("us");
        TradeFragmentPagerAdapter adapter = new TradeFragmentPagerAdapter(home.getSupportFragmentManager(),
                Arrays.asList(first, second), Arrays.asList("HK", "US"));
        assertEquals(2, adapter.getCount());
        // A page's item id is the hash code of its fragment.
        assertEquals(second.hashCode(), adapter.getItemId(1));
        assertEquals("US", adapter.getPageTitle(1));
        assertEquals(TradeFragmentPagerAdapter.POSITION_UNCHANGED, adapter.getItemPosition(first));
        // A fragment the adapter was not given is reported as POSITION_NONE, so the pager drops
        // it.
        assertEquals(TradeFragmentPagerAdapter.POSITION_NONE, adapter.getItemPosition(new BaseFragment()));
    }

    // ---- rules and error paths ----

    /** A buy sets cash aside, a fill moves shares at the order price, a sell fill pays cash back. */
    @Test
    public void ordersMoveCashAndHoldings() throws Exception {
        standIn.loginChen();
        // The US cash of 80001001 is the baseline every later step is measured from.
        double cash = withdrawable("USD", "80001001");
        TodayOrderListBean buy = call(TradeLoader.get().entrustOrder(order("us", "AAPL", "B", 190, 50))).getData();
        assertEquals("2", buy.status);
        // Placing the order sets aside 190 × 50 = 9,500 at once, before any fill.
        assertEquals(cash - 9500, withdrawable("USD", "80001001"), 0.001);
        fill(buy.orderId, 20);
        HoldInfo aapl = holding("us", "AAPL");
        // Filling 20 shares adds them to the 50 already held, making 70.
        assertEquals(70.0, aapl.getHoldingBalance(), 0.001);
        // The cost is averaged over all shares: (50 × 170 + 20 × 190) / 70 = 12,300 / 70 ≈ 175.71.
        assertEquals((50 * 170.0 + 20 * 190.0) / 70, aapl.getCostPrice(), 0.01);
        // Cancelling the rest gives back the cash of the 30 unfilled shares.
        assertEquals("7", call(TradeLoader.get().cancelOrder(buy.orderId)).getData().status);
        // Cancelling gives back the 30 unfilled shares × 190 = 5,700, so only the 3,800 that were
        // filled stay spent.
        assertEquals(cash - 20 * 190, withdrawable("USD", "80001001"), 0.001);

        TodayOrderListBean sell = call(TradeLoader.get().entrustOrder(order("us", "AAPL", "S", 200, 70))).getData();
        // A working sell sets all 70 shares aside, so none are available.
        assertEquals(0.0, holding("us", "AAPL").getAvailableBalance(), 0.001);
        fill(sell.orderId, 70);
        assertNull(holding("us", "AAPL"));
        // Selling all 70 at 200 pays 14,000 back, and the holding is removed rather than kept at
        // zero.
        assertEquals(cash - 20 * 190 + 70 * 200, withdrawable("USD", "80001001"), 0.001);
    }

    /** Not enough cash or shares is refused and changes nothing; a refused modify keeps the old order. */
    @Test
    public void refusedOrdersChangeNothing() throws Exception {
        standIn.loginChen();
        double cash = withdrawable("HKD", "80001001");
        // A buy of 2000 at 400 and a sell of 1001 of the 1000 held shares both get code 108001;
        // side "X" gets 400.
        assertEquals(108001, call(TradeLoader.get().entrustOrder(order("hk", "00700", "B", 400, 2000))).getCode());
        assertEquals(108001, call(TradeLoader.get().entrustOrder(order("hk", "00700", "S", 400, 1001))).getCode());
        assertEquals(400, call(TradeLoader.get().entrustOrder(order("hk", "00700", "X", 400, 1))).getCode());
        // None of the three refused orders changes the withdrawable cash.
        assertEquals(cash, withdrawable("HKD", "80001001"), 0.001);

        TodayOrderListBean open = call(TradeLoader.get().entrustOrder(order("hk", "00700", "B", 400, 100))).getData();
        ModifyOrderRequest modify = new ModifyOrderRequest();
        modify.orderId = open.orderId;
        modify.entrustPrice = 400;
        modify.entrustQty = 2000;
        // The refused modify keeps the old order, so only its 400 × 100 = 40,000 stays set aside.
        assertEquals(108001, call(TradeLoader.get().modifyOrder(modify)).getCode());
        assertEquals(cash - 40000, withdrawable("HKD", "80001001"), 0.001);
        fill(open.orderId, 100);
        // Once filled, the order cannot be cancelled (code 108002), and an order id the server
        // does not know gives 404.
        assertEquals(108002, call(TradeLoader.get().cancelOrder(open.orderId)).getCode());
        assertEquals(404, call(TradeLoader.get().cancelOrder(4000101 + 999)).getCode());
    }

    /** Records filter by date range, status and stock, newest first, 30 (or asked) a page. */
    @Test
    public void orderRecordsFilterAndPage() throws Exception {
        standIn.loginChen();
        // Dates are built in the yyyyMMdd form the requests use; six days back plus today covers a
        // seven-day range.
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
        java.util.Calendar c = java.util.Calendar.getInstance();
        String today = day.format(c.getTime());
        c.add(java.util.Calendar.DAY_OF_MONTH, -6);
        String weekAgo = day.format(c.getTime());
        TradeOrderResponse week = call(TradeLoader.get().queryAllOrderRecord(
                new TradeOrderRequest(weekAgo, today, "1", "HK", null, 1, 2, ""))).getData();
        assertEquals(today, week.nowDate);
        // With two records a page and three records in the range, there are two pages: page 1
        // holds ids 4000104 and 4000103, newest first.
        assertEquals(2, week.pages);
        assertEquals(Arrays.asList(4000104L, 4000103L), Arrays.asList(week.list.get(0).orderId, week.list.get(1).orderId));
        TradeOrderResponse page2 = call(TradeLoader.get().queryAllOrderRecord(
                new TradeOrderRequest(weekAgo, today, "1", "HK", null, 2, 2, ""))).getData();
        assertEquals(1, page2.list.size());
        assertEquals(4000102L, page2.list.get(0).orderId);

        // The second status argument "6" keeps only one record; leaving it null and passing code
        // "00700" gives two.
        TradeOrderResponse cancelled = call(TradeLoader.get().queryAllOrderRecord(
                new TradeOrderRequest("20000101", today, "6", "HK", "6", 1, 30, ""))).getData();
        assertEquals(1, cancelled.list.size());
        TradeOrderResponse tencent = call(TradeLoader.get().queryAllOrderRecord(
                new TradeOrderRequest("20000101", today, "6", "HK", null, 1, 30, "00700"))).getData();
        assertEquals(2, tencent.list.size());
        assertEquals(0, tencent.list.get(0).cancelFlag);
        // The same stock code asked for in the US market matches nothing, so there are 0 pages.
        assertEquals(0, call(TradeLoader.get().queryAllOrderRecord(
                new TradeOrderRequest("20000101", today, "6", "US", null, 1, 30, "00700"))).getData().pages);
    }

    /** Transfers move cash between the current client's own accounts, up to the free cash. */
    @Test
    public void fundTransferBetweenOwnAccounts() throws Exception {
        standIn.loginChen();
        // The HKD list has three accounts: index 1 is margin and not cash, and index 2 is crypto.
        FundAllocateInfoResponse info = call(TradeLoader.get().requestFundAllocateInfo("HKD")).getData();
        assertEquals(3, info.list.size());
        assertTrue(info.list.get(1).isMargin() && !info.list.get(1).isCash());
        assertTrue(info.list.get(2).isCrypto());

        ApplyAllocateRequest request = new ApplyAllocateRequest();
        request.amount = "1234.5";
        request.outAccountNo = "80001001";
        request.outAccountType = "C";
        request.inAccountNo = "80001002";
        request.inAccountType = "M";
        request.currencyLocal = "HKD";
        // The answer echoes the amount as sent; 1234.5 moves from 500,000 to 120,000, giving
        // 498,765.5 and 121,234.5.
        assertEquals("1234.5", call(TradeLoader.get().applyFundAllocate(request)).getData().amount);
        assertEquals(500000 - 1234.5, withdrawable("HKD", "80001001"), 0.001);
        assertEquals(120000 + 1234.5, withdrawable("HKD", "80001002"), 0.001);

        request.amount = "999999";
        // An amount above the free cash is refused with 108001.
        assertEquals(108001, call(TradeLoader.get().applyFundAllocate(request)).getCode());
        request.amount = "10";
        request.inAccountNo = "80001001";
        request.inAccountType = "C";
        // An in account equal to the out account is refused with 400, and an account number the
        // server does not know with 404.
        assertEquals(400, call(TradeLoader.get().applyFundAllocate(request)).getCode());
        request.inAccountNo = "80002001";
        assertEquals(404, call(TradeLoader.get().applyFundAllocate(request)).getCode());
        // The refused requests leave the margin account at 121,234.5.
        assertEquals(120000 + 1234.5, withdrawable("HKD", "80001002"), 0.001);
    }

    /** Code 107005 (no account for the market) stops today's orders from asking again. */
    @Test
    public void noTradeAccountStopsTodayOrderQueries() throws Exception {
        // This user logs in without the loginChen helper, so its fund account is awaited before
        // the screen opens.
        standIn.login("852", "91000002", "Passw0rd2");
        await(() -> "80020001".equals(SingleManager.getUserInfo().getFundAccount()));
        // For the "cryptohash" market this user's today-order query is answered with 107005.
        TradeOrderActivity screen = openOrderScreen(Stock.newStock("cryptohash", "", null), 0);
        // The refused query shows the error state in place of the list. The page asks when made and, unless
        // refused by then, again when shown: that late call could take the fault set below.
        await(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TodayOrderFragment
                && f.requireView().findViewById(R.id.recycler_view).getVisibility() == View.GONE));
        orderList(screen);
        // One failing answer with code 600001 is queued on the today-order path and goes to the
        // next caller.
        standIn.server.fail("trade/api/today-order/v1", 600001, 1);
        screen.refreshHost();
        // The sleep and idle give a query sent by refreshHost time to reach the server and be
        // answered.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The page did not ask again: the injected answer is still waiting for the next caller.
        assertEquals(600001, call(TradeLoader.get().queryTodayOrderRecord("CRYPTOHASH")).getCode());
        assertEquals(107005, call(TradeLoader.get().queryTodayOrderRecord("CRYPTOHASH")).getCode());
    }

    /** The function-grid config: the "GNPZ" section with its links; an unknown key has none. */
    @Test
    public void functionGridConfig() throws Exception {
        // Config is read through ConfigLoader by key, and "GNPZ" gives one section with four
        // links.
        List<SystemConfigOtherResponse> gnpz = call(new ConfigLoader().requestSystemConfigOther("GNPZ")).getData();
        assertEquals(1, gnpz.size());
        assertEquals("More services", gnpz.get(0).sectionName);
        assertEquals(4, gnpz.get(0).linkList.size());
        // Link 1 opens in the browser, link 2 opens a native page, and link 3 has isShow set to
        // false.
        assertTrue(gnpz.get(0).linkList.get(1).isJumpBrowser());
        assertTrue(gnpz.get(0).linkList.get(2).isJumpNative());
        assertFalse(gnpz.get(0).linkList.get(3).isShow);
        // An unknown key gives an empty list rather than an error code.
        assertTrue(call(new ConfigLoader().requestSystemConfigOther("NONE")).getData().isEmpty());
    }
}
