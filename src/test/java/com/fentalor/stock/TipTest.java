/*
 * Drives Tip's toasts, dialogs and sheets under Robolectric against a StandInServer started for
 * each test, with the app's domain pointed at it through a system property. Each test installs a
 * feature strategy backed by the mutable features set, so a test can switch features on before it
 * calls Tip. tearDown clears the user info, puts the app's own strategy back, clears the property
 * and stops the server. Tests that need a session call login, which posts to the server directly
 * and then waits in await until the user info carries the expected fund account. Dialogs are read
 * through ShadowDialog after idling the main looper, and list rows through the StandIn helpers.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.bean.DialogItem;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.config.dialog.DomainSwitchBottomDialog;
import com.fentalor.stock.module.user.TradePwdPhoneActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.OpenAccountActivity;
import com.fentalor.stock.utils.CenterConfigHolder;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.tip.LoadingDialog;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yx.basic.DomainManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.common.feature.IFeatureStrategy;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.UserInfoResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import oxu.TradeSettings;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tip's toasts and dialogs, shown over the app's own screens, against the
 * stand-in server started in-process for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class TipTest {

    /**
     * A new server per test; its url() feeds the domain property, the direct login request and the
     * URL assertions in the domain-switch and online-service tests.
     */
    private StandInServer server;
    /**
     * The strategy the app had before the test, restored in tearDown so the test's feature set
     * does not leak into later tests.
     */
    private IFeatureStrategy appStrategy;
    /**
     * Starts empty in each test, since JUnit makes a new instance per test method; TestFeatures
     * reads it live, so a test adds features as its first step.
     */
    private final Set<Feature> features = EnumSet.noneOf(Feature.class);
    /**
     * Host activity for most dialogs; emptyToastAndGoneActivityShowNothing finishes it to check
     * the null returns.
     */
    private MainActivity home;

    /**
     * The server starts first because its url() is only used after start; the property and the
     * strategy are in place before MainActivity is built, so the activity is created with both
     * already set.
     */
    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start(0);
        System.setProperty(DomainManager.URL_PROPERTY, server.url());
        appStrategy = SingleManager.getFeatureStrategy();
        SingleManager.putFeatureStrategy(TestFeatures.of(features));
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing the session keeps one test's login and bound invitation code out of the next;
        // inviteCodeRejectedThenPasted relies on the parent code being null.
        SingleManager.getUserInfo().clearUserInfo();
        SingleManager.putFeatureStrategy(appStrategy);
        System.clearProperty(DomainManager.URL_PROPERTY);
        server.stop();
    }

    /**
     * Polls up to 200 times with 25 ms sleeps (about 5 seconds), idling the main looper each pass
     * so that results posted from background threads run. The last idle and check let a condition
     * met on the final pass still succeed; otherwise the test fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the first sleep, so one that already holds returns
        // without waiting.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Logs Chen (seed user 10000001) in. */
    private void login() throws Exception {
        // Expects fund account 80001001 to become current once the user info is loaded.
        login("86", "13800000001", "Passw0rd1", "80001001");
    }

    /** Logs a seed user in as the login screens do, then loads the user info (its current fund account). */
    private void login(String area, String phone, String password, String fundAccount) throws Exception {
        // Only the phone number and password go through PasswordEncryptor; the area code is sent
        // as plain text.
        JsonObject body = new JsonObject();
        body.addProperty("areaCode", area);
        body.addProperty("phoneNumber", PasswordEncryptor.encrypt(phone));
        body.addProperty("password", PasswordEncryptor.encrypt(password));
        // The request goes straight to the server's login path with HttpURLConnection, so no login
        // screen has to be driven.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "user/api/login/v1").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Only the envelope's "data" member is mapped to LoginResponse; an error status makes
        // getInputStream throw, and the test then fails with that exception.
        JsonObject envelope = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        // A null activity and an empty callback are passed; the user info loads asynchronously,
        // hence the wait below.
        UserUtil.loginWithSettingCheck(null, new Gson().fromJson(envelope.get("data"), LoginResponse.class), answer -> { });
        // The literal comes first, so a fund account that is still null reads as "not yet" instead
        // of throwing.
        await(() -> fundAccount.equals(SingleManager.getUserInfo().getFundAccount()));
    }

    /**
     * Idles first so that a dialog posted to the main looper is shown before the latest one is
     * taken; a non-YXDialog latest dialog fails the cast.
     */
    private static YXDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (YXDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A missing id makes findViewById return null, and the test fails with an exception instead of
     * an assertion.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Reads one TextView per adapter position into a list, in adapter order.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Forces a layout so every adapter position has a view holder; a position without one
        // would return null and throw below.
        StandIn.laidOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    // ---- one test per job ----

    /** A toast from the main thread at once, from another thread through the UI handler. */
    @Test
    public void toastFromAnyThread() throws Exception {
        // Called on the main thread, the toast exists at once without idling.
        Tip.showToastText("Order placed");
        assertEquals("Order placed", ShadowToast.getTextOfLatestToast());
        // From the worker thread the toast is posted to the main thread; join makes sure the post
        // happened before the idle below runs it.
        Thread worker = new Thread(() -> Tip.showToastById3(R.string.copied_clipboard));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast());
    }

    /** The waiting dialog shows "waitting" and dismissLoading closes it. */
    @Test
    public void loadingShowsAndDismisses() {
        Tip.showLoading(home);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertEquals(home.getString(R.string.waitting), text(loading, R.id.loading_message));
        // dismissLoading takes no argument, so it closes the dialog Tip itself keeps from
        // showLoading.
        Tip.dismissLoading();
        assertFalse(loading.isShowing());
    }

    /**
     * The trade-password SMS screen asks before leaving (showConfirmCancelDialog as its
     * callers call it: content, confirm text, listener, cancel text, cancel listener).
     */
    @Test
    public void confirmCancelDialogFromTradePwdScreen() throws Exception {
        // The trade-password screen is opened with a logged-in session in place.
        login();
        TradePwdPhoneActivity screen = Robolectric.buildActivity(TradePwdPhoneActivity.class).setup().get();
        // Back does not leave at once: it shows the confirm dialog, whose title view is hidden
        // because the caller passes no title.
        screen.onBackPressed();
        YXDialog dialog = latest();
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_title).getVisibility());
        assertEquals(screen.getString(R.string.give_up_reset_trade_password), dialog.getContent().getText().toString());
        assertEquals(screen.getString(R.string.yes), text(dialog, R.id.yx_dialog_confirm));
        assertEquals(screen.getString(R.string.no), text(dialog, R.id.yx_dialog_cancel));
        // Cancel must close the dialog and keep the screen; both are checked in one assertion.
        dialog.findViewById(R.id.yx_dialog_cancel).performClick();
        assertFalse(dialog.isShowing() || screen.isFinishing());
        // A second back press shows a new dialog, which latest() fetches since the first one is
        // already closed; its confirm finishes the screen.
        screen.onBackPressed();
        latest().findViewById(R.id.yx_dialog_confirm).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A custom-layout dialog hands its view to the customizer; close reports cancel. */
    @Test
    public void customDialogWithCustomizer() {
        List<String> calls = new ArrayList<>();
        // Arguments are title, message, confirm text, cancel text, layout, customizer, confirm and
        // cancel actions, a flag and the tips text; the customizer writes "R3" into the inflated
        // layout's text view.
        YXDialog dialog = Tip.showCustomDialog(home, "Risk level", "Pick one", "OK", "Later", R.layout.item_cs,
                (d, custom) -> ((TextView) custom.findViewById(R.id.text_tv)).setText("R3"),
                () -> calls.add("ok"), () -> calls.add("cancel"), true, "Shown once");
        assertEquals("Risk level", text(dialog, R.id.tv_title));
        assertEquals("Pick one", text(dialog, R.id.yx_dialog_message));
        assertEquals("Shown once", text(dialog, R.id.yx_dialog_tips));
        assertEquals("R3", text(dialog, R.id.text_tv));
        // The close icon counts as cancel: only "cancel" is recorded, never "ok".
        dialog.findViewById(R.id.yx_dialog_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("cancel"), calls);
    }

    /** A list dialog reports the tapped position and text. */
    @Test
    public void listDialogReportsPick() {
        List<String> picked = new ArrayList<>();
        // Items are passed as varargs; which is zero-based, so tapping row 1 reports "1:Delete".
        MaterialDialog dialog = Tip.showListDialog(home, "Page", (d, v, which, text) -> picked.add(which + ":" + text),
                "Edit", "Delete");
        assertEquals("Page", dialog.getTitleView().getText().toString());
        StandIn.row(dialog.getRecyclerView(), 1).performClick();
        assertEquals(Arrays.asList("1:Delete"), picked);
    }

    /** Switch to the margin account; it asks the trade password and the server makes it current. */
    @Test
    public void switchTradeAccountWithPassword() throws Exception {
        login();
        // Stays null until the callback runs, so await can tell "not answered yet" apart from a
        // false result.
        AtomicReference<Boolean> result = new AtomicReference<>();
        // false asks for the ordinary trade accounts; switchCryptoAccount passes true for its
        // crypto rows.
        YXDialog sheet = Tip.showSwitchAccountDialog(home, false, ok -> {
            result.set(ok);
            return null;
        });
        RecyclerView rv = sheet.findViewById(R.id.rv);
        // Each row shows its fund account in parentheses; row 0 is checked because login made
        // 80001001 current.
        assertEquals(Arrays.asList("(80001001)", "(80001002)"), texts(rv, R.id.tv_number));
        assertEquals(View.VISIBLE, StandIn.row(rv, 0).findViewById(R.id.iv_checked).getVisibility());
        // Tapping a row that is not current opens the trade-password dialog, which latest() then
        // returns.
        StandIn.row(rv, 1).findViewById(R.id.item_root).performClick();
        YXDialog pwd = latest();
        ((AuthInputView) pwd.findViewById(R.id.password_et)).getEditText().setText("135790");
        pwd.findViewById(R.id.submit_btn).performClick();
        // The switch is a server call, so the result arrives on a later looper pass.
        await(() -> result.get() != null);
        assertTrue(result.get());
        assertFalse(sheet.isShowing());
        // The current fund account changes only after the server accepts the password.
        assertEquals("80001002", SingleManager.getUserInfo().getFundAccount());
    }

    /** The intraday open-account prompt shows its texts; confirm closes and calls the listener. */
    @Test
    public void openAccountPrompt() {
        List<String> calls = new ArrayList<>();
        Tip.showIntradayAccountDialog(home, () -> calls.add("open"));
        YXDialog dialog = latest();
        assertEquals(home.getString(R.string.you_have_yet_to_open_intraday_trading), text(dialog, R.id.tv_title));
        assertEquals(home.getString(R.string.not_daily_short_open_account_message), text(dialog, R.id.tv_message));
        // Confirm both closes the prompt and runs the listener once.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("open"), calls);
    }

    /** The security-code tip offers "go set" and cancel. */
    @Test
    public void securityCodeTip() {
        List<String> calls = new ArrayList<>();
        Tip.showSecurityCodeTip(home, () -> calls.add("set"));
        YXDialog dialog = latest();
        assertEquals(home.getString(R.string.tips), text(dialog, R.id.tv_title));
        assertEquals(home.getString(R.string.settings_security_code_tip), dialog.getContent().getText().toString());
        assertEquals(home.getString(R.string.cancel), text(dialog, R.id.yx_dialog_cancel));
        assertEquals(home.getString(R.string.go_set), text(dialog, R.id.yx_dialog_confirm));
        // The confirm button carries the go_set text and runs the listener.
        dialog.findViewById(R.id.yx_dialog_confirm).performClick();
        assertEquals(Arrays.asList("set"), calls);
    }

    /**
     * The domain switch sheet shows the server address in use (the stand-in) and the
     * environments with their addresses; a pick switches the app's environment.
     */
    @Test
    public void domainSwitchSheet() {
        // The sheet is a fragment, not a dialog tracked by ShadowDialog, so after an idle it is
        // looked up in the fragment manager; findFirst().get() throws if it was never added.
        Tip.showDomainSwitchDialog(home);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment sheet = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DomainSwitchBottomDialog).findFirst().get();
        assertEquals(server.url(), ((TextView) sheet.getView().findViewById(R.id.tv_domain)).getText().toString());
        android.widget.LinearLayout envs = sheet.getView().findViewById(R.id.ll_envs);
        // Three environment rows; child 1 is labelled "UAT" followed by two spaces and the address
        // in use.
        assertEquals(3, envs.getChildCount());
        assertEquals("UAT  " + server.url(), ((TextView) envs.getChildAt(1)).getText().toString());
        // The pick stores "uat" as the current environment and removes the sheet from the fragment
        // manager.
        envs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("uat", com.yx.basic.common.AppConnEnvMgr.getCurrEnvValue());
        assertFalse(sheet.isAdded());
    }

    /** A tap on the pop-up image confirms once (throttled) and closes it. */
    @Test
    public void popImageConfirmsOnce() {
        List<String> calls = new ArrayList<>();
        // Two taps yield a single "go": the listener runs once and the dialog is closed
        // afterwards.
        YXDialog dialog = Tip.showNotifyDialog(home, R.drawable.bg_open_account_guide, () -> calls.add("go"));
        View image = dialog.findViewById(R.id.image);
        image.performClick();
        image.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("go"), calls);
    }

    /** A quick buy order is confirmed and "don't ask again" is stored. */
    @Test
    public void quickOrderConfirmStoresChoice() {
        List<String> calls = new ArrayList<>();
        // "B" gives the buy wording; orderDialogsCheckStateAndCancel passes "S" and gets
        // confirm_sell.
        Tip.showQuickOrderDialog(home, "320.50", "B", () -> calls.add("order"), () -> calls.add("cancel"));
        YXDialog dialog = latest();
        assertEquals(home.getString(R.string.confirm_buy), text(dialog, R.id.tv_confirm));
        assertEquals(home.getString(R.string.quick_order_check_tip, "320.50"), text(dialog, R.id.tv_price_message));
        // Ticks "don't ask again"; the confirm tap below runs the order and stores the choice,
        // which switches quick-order confirmation off.
        dialog.findViewById(R.id.layout_checked).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList("order"), calls);
        assertFalse(TradeSettings.isQuickOrderConfirmEnabled());
    }

    /** The lock-time list (with "every time") marks the current value and reports milliseconds. */
    @Test
    public void lockTimePick() {
        AtomicReference<Integer> picked = new AtomicReference<>();
        // The current value is 600000 ms, which is 10 minutes; the rows are every_time, 5, 10, 20,
        // 30 and 60 minutes, so row 2 is highlighted.
        Tip.showLockTimeSettingWithOff(home, 600000, ms -> {
            picked.set(ms);
            return null;
        });
        YXDialog dialog = latest();
        RecyclerView rv = dialog.findViewById(R.id.rv);
        String min = home.getString(R.string.minutes);
        assertEquals(Arrays.asList(home.getString(R.string.every_time), "5 " + min, "10 " + min, "20 " + min,
                "30 " + min, "60 " + min), texts(rv, R.id.tv_time));
        // Only the current row uses colorPrimary; row 2 is checked as a TextView directly.
        assertEquals(home.getColor(R.color.colorPrimary), ((TextView) StandIn.row(rv, 2)).getCurrentTextColor());
        // Row 3 is 20 minutes, reported as 20 × 60000 = 1200000 ms, and the pick closes the
        // dialog.
        StandIn.row(rv, 3).performClick();
        assertEquals(Integer.valueOf(1200000), picked.get());
        assertFalse(dialog.isShowing());
    }

    /** With the picture check off, the callback gets empty ticket and random string at once. */
    @Test
    public void captchaSkippedWhenSwitchedOff() {
        List<Object> got = new ArrayList<>();
        // SETTING_LOGIN_PICTURE is not in the empty feature set, so no captcha dialog opens and
        // the callback runs synchronously with two empty strings.
        Tip.checkPictureAndCaptcha(home, (ticket, rand) -> {
            got.add(ticket);
            got.add(rand);
            return null;
        }, () -> null);
        assertEquals(Arrays.asList("", ""), got);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The invitation code of another user is bound on the server and kept locally. */
    @Test
    public void inviteCodeBinds() throws Exception {
        login();
        List<String> calls = new ArrayList<>();
        // The bind button stays disabled until the input has text.
        Tip.showInviteCodeDialog(home, () -> calls.add("bound"));
        YXDialog dialog = latest();
        View bind = dialog.findViewById(R.id.bt_confirm);
        assertFalse(bind.isEnabled());
        ((AuthInputView) dialog.findViewById(R.id.et_invite_code)).getEditText().setText("10000002");
        assertTrue(bind.isEnabled());
        bind.performClick();
        await(() -> !calls.isEmpty());
        assertFalse(dialog.isShowing());
        // On success the code is also written into the local user info.
        assertEquals("10000002", SingleManager.getUserInfo().getParentInvitationCode());
    }

    /** Customer-service rows come from the organisation config; the email row copies. */
    @Test
    public void fundServiceRowsFromConfig() throws Exception {
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        // The service rows come from the centre config, so it is fetched first and the test waits
        // for its callback before building the dialog.
        CenterConfigHolder.INSTANCE.fetchInitialConfigs(() -> fetched.set(true));
        await(() -> fetched.get() != null);
        // The test calls show() itself before reading the list.
        YXDialog dialog = Tip.showFundServiceDialog(home);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        String phone = home.getString(R.string.service_phone);
        assertEquals(Arrays.asList(home.getString(R.string.online_service), "+852 0000 0085", "+86 000 0000 0085",
                "service@fentalor.example"), texts(list, R.id.text_tv));
        // Row 2 is the second phone number, titled with the service_phone string followed by "2".
        assertEquals(phone + "2", ((TextView) StandIn.row(list, 2).findViewById(R.id.title_tv)).getText().toString());
        // Tapping the email row copies its text to the clipboard, shows the copied toast and
        // closes the dialog.
        StandIn.row(list, 3).performClick();
        ClipboardManager cm = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@fentalor.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(home.getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /** Confirm is enabled by the check box; the server records the acceptance, then bit 0x20 and the callback. */
    @Test
    public void greyMarketRiskAccepted() throws Exception {
        login();
        List<String> calls = new ArrayList<>();
        // The dialog text includes the app name string.
        Tip.showGreyMarketRiskDialog(home, () -> calls.add("accepted"));
        YXDialog dialog = latest();
        assertTrue(text(dialog, R.id.desc_tv).contains(home.getString(R.string.app_name)));
        TextView confirm = dialog.findViewById(R.id.confirm_btn);
        assertFalse(confirm.isEnabled());
        // Tapping the label text ticks the check box, and ticking is what enables confirm.
        dialog.findViewById(R.id.checkbox_tv).performClick();
        assertTrue(((CheckBox) dialog.findViewById(R.id.read_tip_cb)).isChecked() && confirm.isEnabled());
        // Confirm sends the acceptance to the server; the local status bit and the callback follow
        // only after its answer.
        confirm.performClick();
        await(() -> !calls.isEmpty());
        assertFalse(dialog.isShowing());
        // Masking with 0x20 checks that bit alone, whatever else extendStatus carries.
        assertEquals(0x20, SingleManager.getUserInfo().getExtendStatus() & 0x20);
    }

    /** The quote colour dialog highlights the current choice; rows report fixed positions 2 and 1. */
    @Test
    public void quoteColourChoice() {
        List<String> picked = new ArrayList<>();
        // Arguments are the two labels, the current label, a flag, the gravity, an offset and the
        // listener; "Red up" is current.
        YXDialog dialog = Tip.showQuoteColorDialog(home, new CharSequence[]{"Green up", "Red up"}, "Red up", true,
                android.view.Gravity.BOTTOM, 0, (d, v, which, text) -> picked.add(which + ":" + text));
        // The current choice's view item2_tv gets textColorPrimary, the other
        // dark_default_text_color.
        assertEquals(home.getColor(R.color.textColorPrimary), ((TextView) dialog.findViewById(R.id.item2_tv)).getCurrentTextColor());
        assertEquals(home.getColor(R.color.dark_default_text_color), ((TextView) dialog.findViewById(R.id.item1_tv)).getCurrentTextColor());
        dialog.findViewById(R.id.item1_layout).performClick();
        // Rows report fixed positions, not array indices: item1, which shows "Green up" (index 0),
        // reports 2.
        assertEquals(Arrays.asList("2:Green up"), picked);
        assertFalse(dialog.isShowing());
    }

    // ---- rules and error paths ----

    /** Empty toasts are dropped; a null or finishing activity gets no dialog. */
    @Test
    public void emptyToastAndGoneActivityShowNothing() {
        // Empty text and a null toast are both dropped; getLatestToast is null because no toast
        // appeared in this test.
        Tip.showToastText("");
        Tip.showToast(null, true, false);
        assertNull(ShadowToast.getLatestToast());
        // A null activity gets no dialog and no exception.
        Tip.showMessageById(null, R.string.tips);
        // From here the activity is finishing, and each dialog factory returns null instead of
        // showing.
        home.finish();
        assertNull(Tip.showConfirmDialog(home, "Sure?", null));
        assertNull(Tip.createDialog(home, R.layout.dialog_activate, true));
        assertNull(Tip.showListDialog(home, "t", null, "a"));
        assertNull(Tip.showBottomListDialog(home, new ArrayList<>(), "t", null));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The cancel button shows only with a cancel listener; confirm with a null listener just closes. */
    @Test
    public void cancelButtonOnlyWithListener() {
        // With null listeners the cancel button is hidden, and confirm only closes the dialog.
        YXDialog plain = Tip.showCancelableDialog(home, "Delete?", null, null);
        assertEquals(View.GONE, plain.findViewById(R.id.yx_dialog_cancel).getVisibility());
        plain.findViewById(R.id.yx_dialog_confirm).performClick();
        assertFalse(plain.isShowing());
        List<String> calls = new ArrayList<>();
        // With a cancel listener the button appears, labelled with the cancel string, and reports
        // "no".
        YXDialog both = Tip.showCancelableDialog(home, "Delete?", () -> calls.add("ok"), () -> calls.add("no"));
        assertEquals(home.getString(R.string.cancel), text(both, R.id.yx_dialog_cancel));
        both.findViewById(R.id.yx_dialog_cancel).performClick();
        assertEquals(Arrays.asList("no"), calls);
    }

    /** Waiting dialogs: custom options give title and message; the message variant cannot be cancelled. */
    @Test
    public void loadingOptionsAndMessage() {
        // The options supply the title and message; prepare does nothing here.
        LoadingDialog withOptions = Tip.showLoading(home, new LoadingDialog.Options() {
            public void prepare(Activity activity) {
            }

            public CharSequence getTitle() {
                return "Uploading";
            }

            public CharSequence getMessage() {
                return "1 of 3";
            }
        }, false);
        assertEquals("Uploading", text(withOptions, R.id.loading_title));
        assertEquals("1 of 3", text(withOptions, R.id.loading_message));
        // The dialog made by showLoadingWithMessage ignores back presses, so it is still showing
        // after onBackPressed.
        LoadingDialog message = Tip.showLoadingWithMessage(home, "Saving", null);
        message.onBackPressed();
        assertTrue(message.isShowing());
        assertEquals("Saving", text(message, R.id.loading_message));
    }

    /** Bottom lists: DialogItem rows report their hint and hide the last divider; string rows report the text. */
    @Test
    public void bottomListsReportRows() {
        List<String> picked = new ArrayList<>();
        // The second item's hint is empty, so its hint view is hidden; as the last row it also
        // hides its divider.
        YXDialog tel = Tip.showBottomListDialog(home, Arrays.asList(new DialogItem("HK", "+852 1"), new DialogItem("CN", "")),
                "Call", (d, v, which, text) -> picked.add(which + ":" + text));
        RecyclerView rows = tel.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, StandIn.row(rows, 1).findViewById(R.id.divider_view).getVisibility());
        assertEquals(View.GONE, StandIn.row(rows, 1).findViewById(R.id.hint_tv).getVisibility());
        // A DialogItem row reports its hint, not its label: "0:+852 1"; the tap also closes the
        // sheet.
        StandIn.row(rows, 0).performClick();
        assertFalse(tel.isShowing());
        // The image sheet takes its rows as plain strings and the title text as the last argument.
        YXDialog photo = Tip.showBottomImageDialog(home, Arrays.asList("Camera", "Album"),
                (d, v, which, text) -> picked.add(which + ":" + text), true, "Upload");
        assertEquals("Upload", text(photo, R.id.tittle_tv));
        // The click target here is the row's item_view, and it reports the row text "1:Album".
        StandIn.row(photo.findViewById(R.id.recycler_view), 1).findViewById(R.id.item_view).performClick();
        assertEquals(Arrays.asList("0:+852 1", "1:Album"), picked);
    }

    /** A wrong trade password leaves the account and reports false with the server's message. */
    @Test
    public void switchAccountWrongPasswordFails() throws Exception {
        login();
        AtomicReference<Boolean> result = new AtomicReference<>();
        // showTradeAccountDialog opens the same account sheet as showSwitchAccountDialog, with row
        // 1 the second account.
        YXDialog sheet = Tip.showTradeAccountDialog(home, ok -> {
            result.set(ok);
            return null;
        });
        StandIn.row(sheet.findViewById(R.id.rv), 1).findViewById(R.id.item_root).performClick();
        YXDialog pwd = latest();
        ((AuthInputView) pwd.findViewById(R.id.password_et)).getEditText().setText("000000");
        pwd.findViewById(R.id.submit_btn).performClick();
        await(() -> result.get() != null);
        assertFalse(result.get());
        assertEquals("80001001", SingleManager.getUserInfo().getFundAccount());
        // The toast carries the server's message, checked only for the word "password".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password"));
    }

    /** Crypto rows switch without a password: tapping the current one does nothing; one the server does not know fails with its message. */
    @Test
    public void switchCryptoAccount() throws Exception {
        login();
        // Replaces the user info with a snapshot whose current crypto account is 80001003, plus a
        // second G account 80001009 that the server does not know.
        SingleManager.getUserInfo().saveUserInfo(new Gson().fromJson("{\"uuid\":10000001,\"fundAccount\":\"80001001\","
                + "\"cryptoFundAccount\":\"80001003\",\"accountStatusInfoList\":[{\"fundAccount\":\"80001003\",\"accountType\":\"G\"},"
                + "{\"fundAccount\":\"80001009\",\"accountType\":\"G\"}]}", UserInfoResponse.class));
        AtomicReference<Boolean> result = new AtomicReference<>();
        YXDialog sheet = Tip.showSwitchAccountDialog(home, true, ok -> {
            result.set(ok);
            return null;
        });
        RecyclerView rv = sheet.findViewById(R.id.rv);
        // Row 0 is the current crypto account, so tapping it does nothing: the sheet stays open
        // and no result is set.
        StandIn.row(rv, 0).findViewById(R.id.item_root).performClick();
        assertTrue(sheet.isShowing());
        // Crypto rows switch without a password prompt; the server refuses 80001009, so the result
        // is false and its message is toasted.
        StandIn.row(rv, 1).findViewById(R.id.item_root).performClick();
        await(() -> result.get() != null);
        assertFalse(result.get());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("crypto"));
    }

    /** Without a daily-margin account (and the feature on) a placeholder row opens account opening; dormant accounts are labelled. */
    @Test
    public void switchSheetPlaceholderAndDormant() throws Exception {
        // The feature must be on before the sheet is built, because it decides whether the
        // placeholder row appears.
        features.add(Feature.ORDER_DAYMARGIN_HK);
        // This seed user has account 80020001 current and a dormant second account, but no
        // daily-margin account.
        login("852", "91000002", "Passw0rd2", "80020001");
        YXDialog sheet = Tip.showTradeAccountDialog(home, ok -> null);
        RecyclerView rv = sheet.findViewById(R.id.rv);
        // The placeholder row has an empty number and shows an open button.
        assertEquals(Arrays.asList("(80020001)", "(80020002)", ""), texts(rv, R.id.tv_number));
        assertEquals(View.VISIBLE, StandIn.row(rv, 1).findViewById(R.id.tv_dormant_label).getVisibility());
        assertEquals(View.VISIBLE, StandIn.row(rv, 2).findViewById(R.id.bt_open).getVisibility());
        // Tapping the placeholder starts OpenAccountActivity instead of switching accounts.
        StandIn.row(rv, 2).findViewById(R.id.item_root).performClick();
        assertEquals(OpenAccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Activate, fund-password tip and margin description: each button closes and reports its own action. */
    @Test
    public void smallConfirmationsReportTheirButton() {
        List<String> calls = new ArrayList<>();
        // The re-activate button reports "again", not "activate", and closes the dialog.
        YXDialog activate = Tip.showActivateDialog(home, "Activate the card?", () -> calls.add("activate"), () -> calls.add("again"));
        assertEquals("Activate the card?", text(activate, R.id.tv_content));
        activate.findViewById(R.id.tv_re_activate).performClick();
        assertFalse(activate.isShowing());
        // The service button of the fund-password tip runs its listener.
        Tip.showFundPwdLoginTipDialog(home, "Locked", () -> calls.add("service"));
        latest().findViewById(R.id.tv_service).performClick();
        // The margin description has no listener; its confirm only closes the dialog.
        Tip.showDailyMarginMoneyDescDialog(home);
        YXDialog desc = latest();
        desc.findViewById(R.id.tv_confirm).performClick();
        assertFalse(desc.isShowing());
        assertEquals(Arrays.asList("again", "service"), calls);
    }

    /** The pop-up's close button cancels without confirming; an outside touch does not close it. */
    @Test
    public void popCloseCancels() {
        List<String> calls = new ArrayList<>();
        YXDialog dialog = Tip.showPopDialog(home, R.drawable.bg_open_account_guide, () -> calls.add("go"), () -> calls.add("close"));
        // The pop-up cannot be closed by a touch outside; only its close icon closes it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // Closing runs the cancel action alone, never "go".
        dialog.findViewById(R.id.ic_close).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("close"), calls);
    }

    /** Order dialogs: the cancel-order callback gets the check state (text tap toggles); cancel keeps the quick-order setting. */
    @Test
    public void orderDialogsCheckStateAndCancel() {
        List<Object> calls = new ArrayList<>();
        // The callback receives the check-box state.
        Tip.showCancelOrderDialog(home, checked -> {
            calls.add(checked);
            return null;
        });
        YXDialog cancelOrder = latest();
        // Tapping the content text toggles the box, so confirm reports true.
        cancelOrder.findViewById(R.id.tv_content).performClick();
        cancelOrder.findViewById(R.id.tv_confirm).performClick();
        Tip.showQuickOrderDialog(home, "10", "S", () -> calls.add("order"), () -> calls.add("cancel"));
        YXDialog quick = latest();
        assertEquals(home.getString(R.string.confirm_sell), text(quick, R.id.tv_confirm));
        // The box is ticked, but cancel runs the cancel action and stores nothing, so quick-order
        // confirmation stays on.
        quick.findViewById(R.id.layout_checked).performClick();
        quick.findViewById(R.id.tv_cancel).performClick();
        // Confirming the cancel-all dialog runs its listener once.
        Tip.showCancelAllOrderDialog(home, () -> calls.add("all"));
        latest().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Arrays.asList(true, "cancel", "all"), calls);
        assertTrue(TradeSettings.isQuickOrderConfirmEnabled());
    }

    /** The lock-time list without "off" starts at 5 minutes; cancel reports nothing. */
    @Test
    public void lockTimeNoOffAndCancel() {
        List<Integer> picked = new ArrayList<>();
        // The NoOff list has no every_time row, so row 0 is 5 minutes; a current value of 0
        // matches no row.
        Tip.showLockTimeSettingNoOff(home, 0, ms -> {
            picked.add(ms);
            return null;
        });
        YXDialog dialog = latest();
        assertEquals("5 " + home.getString(R.string.minutes), texts(dialog.findViewById(R.id.rv), R.id.tv_time).get(0));
        // Cancel closes the dialog without calling the callback.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(picked.isEmpty());
    }

    /** With the picture check on, the captcha dialog runs; the stand-in service fails, so the failure callback runs and the dialog closes. */
    @Test
    public void captchaFailureCallback() {
        // With the feature on the captcha dialog opens; the first idle runs the service call,
        // which fails, so only the failure action runs and the dialog closes.
        features.add(Feature.SETTING_LOGIN_PICTURE);
        List<String> calls = new ArrayList<>();
        Tip.checkPictureAndCaptcha(home, (ticket, rand) -> calls.add("ok"), () -> calls.add("failed"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("failed"), calls);
    }

    /** An unknown invitation code keeps the dialog open with the server's message; editing clears it; paste fills the input. */
    @Test
    public void inviteCodeRejectedThenPasted() throws Exception {
        login();
        Tip.showInviteCodeDialog(home, () -> { });
        YXDialog dialog = latest();
        EditText input = ((AuthInputView) dialog.findViewById(R.id.et_invite_code)).getEditText();
        TextView error = dialog.findViewById(R.id.tv_invite_code_msg);
        // "123" is not a known code; the server's message appears in the error view and the dialog
        // stays open.
        input.setText("123");
        dialog.findViewById(R.id.bt_confirm).performClick();
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("invalid invitation code", error.getText().toString());
        assertTrue(dialog.isShowing());
        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "10000002"));
        dialog.findViewById(R.id.tv_paste).performClick();
        assertEquals("10000002", input.getText().toString());
        assertEquals(View.GONE, error.getVisibility());
        assertNull(SingleManager.getUserInfo().getParentInvitationCode());
    }

    /** The online-service row opens the configured page in the app's web view. */
    @Test
    public void onlineServiceOpensWebPage() throws Exception {
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        CenterConfigHolder.INSTANCE.fetchInitialConfigs(() -> fetched.set(true));
        await(() -> fetched.get() != null);
        YXDialog dialog = Tip.showFundServiceDialog(home);
        dialog.show();
        // Row 0 is online service; it starts CommonWebViewActivity with the configured page, built
        // on the server address, as KEY_URL.
        StandIn.row(dialog.findViewById(R.id.recycler_view), 0).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "webapp/online-service.html", started.getStringExtra(CommonWebViewActivity.KEY_URL));
    }

    /** A refused grey-risk update toasts the message and keeps the dialog, the bit and the callback untouched. */
    @Test
    public void greyRiskFailureKeepsDialog() throws Exception {
        login();
        // Sets the server to refuse the grey-risk status request with code 500100; the toast below
        // checks the message it sends back.
        server.fail("user/api/grey-risk-status/v1", 500100, 1);
        List<String> calls = new ArrayList<>();
        Tip.showGreyMarketRiskDialog(home, () -> calls.add("accepted"));
        YXDialog dialog = latest();
        ((CheckBox) dialog.findViewById(R.id.read_tip_cb)).setChecked(true);
        dialog.findViewById(R.id.confirm_btn).performClick();
        // The refusal arrives asynchronously, so the test waits for the toast.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("fault set by the caller", ShadowToast.getTextOfLatestToast());
        // On failure the dialog stays open and the accept callback never runs.
        assertTrue(dialog.isShowing() && calls.isEmpty());
        // The status bit stays clear because it is set only after the server accepts.
        assertEquals(0, SingleManager.getUserInfo().getExtendStatus() & 0x20);
    }
}
