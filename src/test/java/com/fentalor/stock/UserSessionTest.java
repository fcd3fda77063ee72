/*
 * Robolectric tests drive the session flows of UserUtil, YXUtils and StockQuoteNavigation from a
 * started MainActivity, against a StandInServer running in the same process. Each test gets a new
 * server on a free port, with its URL published through the DomainManager.URL_PROPERTY system
 * property. Each test also gets a feature strategy built from the features set and an emptied
 * UserInfo, and tearDown stops the server and removes the property. Answers arrive asynchronously,
 * so tests poll with await, which sleeps and idles the main looper between checks. Callbacks
 * record into the shared calls list, and serverUser reads and edits the server's user JSON, so
 * tests can seed account data and check what the app wrote back.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.land.StockQuoteLandActivity;
import com.fentalor.stock.module.quote.optional.OptStockContainerFragment;
import com.fentalor.stock.module.user.CaptchaActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.TradePwdPhoneActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.user.login.LoginRepository;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.StockQuoteNavigation;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.YXUtils;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.NotificationBar;
import com.fentalor.stock.views.NumberFormatView;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yx.basic.DomainManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.AdvertisingPopResponse;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.api.user.response.MessageResponse;
import com.yx.basic.model.http.api.user.response.UserUIConfigResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user session: login completion, logout, tokens, captchas, trade
 * passwords, quote permissions and gates, banners, price colours and the notice bar, run from
 * MainActivity against the stand-in server started in-process on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    /**
     * Credentials laid out as {area code, phone number, password}, which login() reads by index 0
     * to 2. The tests pair CHEN with server user 10000001 and WONG with 10000002. LI is the user
     * without an account in openAccountPageAndGuide.
     */
    private static final String[] CHEN = {"86", "13800000001", "Passw0rd1"};
    private static final String[] WONG = {"852", "91000002", "Passw0rd2"};
    private static final String[] LI = {"86", "13800000003", "Passw0rd3"};

    /**
     * Built in setUp and stopped in tearDown, so each test has its own server instance and its own
     * seeded data.
     */
    private StandInServer server;
    private MainActivity main;
    /**
     * Handed to the feature strategy in setUp and empty at the start of each test. Tests add and
     * clear entries mid-test and expect the next UserUtil call to see the change, as
     * tradePasswordVerifiedInEachForm does with SETTING_2FA.
     */
    private final Set<Feature> features = EnumSet.noneOf(Feature.class);
    /**
     * Synchronized so callbacks and the polling test thread can both touch it. Depending on the
     * test it holds marker strings, Integer error codes, Booleans, Throwables or response objects,
     * and many await conditions remove the entry they find.
     */
    private final List<Object> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records a success as the string "verified" and a failure as its Integer code, so one list
     * tells the two apart. For example, a wrong trade password leaves exactly [600003].
     */
    private final UserUtil.TradePwdCallback tradeCallback = new UserUtil.TradePwdCallback() {
        @Override
        public void onVerified() {
            calls.add("verified");
        }

        @Override
        public void onFailed(int code, String message) {
            calls.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and url() then carries that port.
        server = new StandInServer().start(0);
        // Set before MainActivity is started, so the app's requests are aimed at this server from
        // the first screen on.
        System.setProperty(DomainManager.URL_PROPERTY, server.url());
        // Feature checks now follow the features set, which starts empty for every test.
        SingleManager.putFeatureStrategy(TestFeatures.of(features));
        // UserInfo lives in the process-wide SingleManager, so a user logged in by an earlier test
        // is cleared here. accountLabelsAndTradeReadiness depends on this for its first,
        // logged-out check.
        SingleManager.getUserInfo().clearUserInfo();
        // Started last, once the server URL, features and user state are in place.
        main = CoreTest.started(new Intent());
    }

    @After
    public void tearDown() {
        server.stop();
        // Removing the property means a later setUp never finds this stopped server's address
        // still published.
        System.clearProperty(DomainManager.URL_PROPERTY);
    }

    /**
     * Waits for done (checked once a round, so it may consume what it finds), running the main
     * looper meanwhile. A check that fails while the server is changing what it reads counts as
     * not yet.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms sleep give a limit of about five seconds, plus the time each looper
        // idle takes, before the test fails.
        for (int i = 0; i < 200; i++) {
            try {
                // The condition is evaluated once per round because it may have side effects. For
                // example, calls.remove("verified") both answers true and removes the entry.
                if (done.getAsBoolean()) {
                    return;
                }
            } catch (java.util.ConcurrentModificationException changing) {
                // read again next round
            }
            // The sleep gives work outside the main thread time to progress.
            Thread.sleep(25);
            // Robolectric only runs posted main-thread work when the looper is idled, so callbacks
            // that update the UI or fill calls would otherwise stay queued.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reached only after all 200 rounds answered false or threw.
        fail("timed out");
    }

    /**
     * Sends body as JSON straight to the server, outside the app's HTTP stack, and decodes the
     * reply as BaseResponse of type. Tests use it to log in without a screen and to call test-only
     * endpoints.
     */
    private <T> BaseResponse<T> post(String path, Map<String, Object> body, Class<T> type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        // Statuses of 400 and above carry their JSON body in the error stream, and getInputStream
        // would throw for them. Picking the stream lets callers read the failure code like any
        // other answer.
        try (Reader in = new InputStreamReader(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), StandardCharsets.UTF_8)) {
            // getParameterized builds BaseResponse<type> at runtime, so Gson fills getData() with
            // a real instance of type rather than a generic map.
            return new Gson().fromJson(in, TypeToken.getParameterized(BaseResponse.class, type).getType());
        }
    }

    /**
     * A password login at the stand-in; when complete, handed to UserUtil as a login screen does
     * (which loads the user info before it answers), else only answered.
     */
    private BaseResponse<LoginResponse> login(String[] user, boolean complete) throws Exception {
        Map<String, Object> body = new HashMap<>();
        body.put("areaCode", user[0]);
        // The phone number and the password both go through PasswordEncryptor; only the area code
        // is sent plain.
        body.put("phoneNumber", PasswordEncryptor.encrypt(user[1]));
        body.put("password", PasswordEncryptor.encrypt(user[2]));
        BaseResponse<LoginResponse> response = post("user/api/login/v1", body, LoginResponse.class);
        if (complete) {
            // When complete, the server's answer takes the same route as a login screen's, so
            // UserInfo holds the logged-in user once the callback has run.
            UserUtil.loginWithSettingCheck(main, response.getData(), loginResponse -> calls.add("login"));
            // The condition removes the "login" marker as it finds it. clear then drops anything
            // else the flow recorded, so the calling test starts with an empty calls list.
            await(() -> calls.remove("login"));
            calls.clear();
        }
        return response;
    }

    /**
     * Returns the server's own JsonObject for that uuid, or null if none matches. Tests edit it in
     * place (addProperty, remove, adding coupons) and later server answers reflect the edit.
     */
    private JsonObject serverUser(long uuid) {
        for (JsonElement user : server.data("users").getAsJsonArray("users")) {
            JsonObject o = user.getAsJsonObject();
            if (o.get("uuid").getAsLong() == uuid) {
                return o;
            }
        }
        return null;
    }

    private static YXDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a YXDialog that is still showing counts. A dismissed dialog, or a Dialog of another
        // type, reads as none, so callers look again rather than keep a stale reference.
        return d instanceof YXDialog && d.isShowing() ? (YXDialog) d : null;
    }

    private static YXDialog awaitDialog(int viewId) throws InterruptedException {
        // Checks for viewId as well as a showing dialog. Dialogs shown one after another, such as
        // the settings choice and then the client list with login_btn, can then be told apart.
        BooleanSupplier shown = () -> latestDialog() != null && latestDialog().findViewById(viewId) != null;
        await(shown);
        return latestDialog();
    }

    private static String text(int res) {
        // Resolves a resource against the application, giving the same text the app put into
        // dialogs and toasts.
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static String content(YXDialog d) {
        return d.getContent().getText().toString();
    }

    private Intent nextStarted() throws InterruptedException {
        // peek leaves the intent in place, so the polling condition does not consume it.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // get pops the intent, so each call to nextStarted returns the next started activity in
        // order.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void typeGrid(Dialog d, String pwd) {
        // Enters the whole code at once by setting the text of the grid's child at index 1 as an
        // EditText. Set-then-confirm dialogs get this call twice.
        GridPasswordView grid = d.findViewById(R.id.grid_password_view);
        ((EditText) grid.getChildAt(1)).setText(pwd);
    }

    private static void layout(RecyclerView list) {
        // Without a measure and layout pass the list has no child views, and getChildAt would
        // return null. measure(0, 0) passes UNSPECIFIED specs.
        list.measure(0, 0);
        // A 1080 by 1200 box is enough to lay out the two client rows the tests click.
        list.layout(0, 0, 1080, 1200);
    }

    // ---- jobs ----

    /** Account settings differ: keep this device's (pushed to the server), pick the other client, switch, done. */
    @Test
    public void loginKeepsLocalSettingsAndSwitchesClient() throws Exception {
        // The server holds 1 while the device holds 2. This disagreement on lineColorHk is what
        // brings up the settings_unmatch dialog.
        serverUser(10000001).addProperty("lineColorHk", 1);
        SingleManager.getUserInfo().setLineColorHk(2);
        // Not completed, so the raw answer can be fed to handleLoginResponseWithFlow below.
        BaseResponse<LoginResponse> response = login(CHEN, false);
        UserUtil.handleLoginResponseWithFlow(main, true, false, response, () -> {
            calls.add("done");
            return Unit.INSTANCE;
        });
        // Read without waiting, because the comparison dialog is already up when the call returns.
        YXDialog choice = latestDialog();
        assertEquals(text(R.string.settings_unmatch_message), content(choice));
        // Confirm keeps this device's settings. The asserts below show value 2 both locally and on
        // the server afterwards.
        choice.getView(R.id.yx_dialog_confirm).performClick();

        // The client list follows the settings step, so the test waits for the dialog holding
        // login_btn.
        YXDialog clients = awaitDialog(R.id.login_btn);
        RecyclerView list = clients.findViewById(R.id.recycler_view);
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        // CHEN has two clients. Row 1 is the second, which the server then records as clientId
        // C10002.
        list.getChildAt(1).performClick();
        clients.findViewById(R.id.login_btn).performClick();
        // done is only added once the switch has finished, so the asserts below run after it.
        await(() -> calls.contains("done"));

        assertFalse(clients.isShowing());
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("C10002", serverUser(10000001).get("clientId").getAsString());
        // The server now holds the device's 2 in place of the 1 seeded above, showing the local
        // setting was pushed.
        assertEquals(2, serverUser(10000001).get("lineColorHk").getAsInt());
        assertEquals(2, SingleManager.getUserInfo().getLineColorHk());
        assertTrue(SingleManager.getUserInfo().isLogin());
    }

    /** Watch list, Edit, Log in, Chen's phone, SMS code, then the client at that place of the sheet. */
    private CaptchaActivity signInFromWatchList(int client) throws Exception {
        // The watch list is found by its tag. Edit on a signed-out list raises a dialog whose
        // confirm leads to LoginActivity.
        OptStockContainerFragment watch = (OptStockContainerFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_OPTSTOCKS);
        watch.getView().findViewById(R.id.edit_button).performClick();
        await(() -> latestDialog() != null);
        latestDialog().getView(R.id.yx_dialog_confirm).performClick();
        // Robolectric does not start activities from intents. The intent MainActivity fired is
        // therefore built into a real LoginActivity here, and the same is done for CaptchaActivity
        // below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        phone.setAreaCode("86");
        phone.getEditText().setText("13800000001");
        // The policy box is ticked before the login button is pressed.
        login.findViewById(R.id.cb_policy).performClick();
        login.findViewById(R.id.btn_login).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        AuthInputView code = captcha.findViewById(R.id.captcha_et);
        // The code field fills itself with six digits once a code has been sent, so a length of 6
        // shows the send finished before login is pressed.
        await(() -> code.getInputString().length() == 6);
        captcha.findViewById(R.id.btn_login).performClick();

        YXDialog clients = awaitDialog(R.id.login_btn);
        RecyclerView list = clients.findViewById(R.id.recycler_view);
        layout(list);
        // client selects the row: 0 for the first client, 1 for the second.
        list.getChildAt(client).performClick();
        clients.findViewById(R.id.login_btn).performClick();
        // The captcha screen finishes at the end of the flow, after the picked client has been
        // applied.
        await(captcha::isFinishing);
        return captcha;
    }

    /**
     * Signing in from the watch list (Edit, Log in, SMS code) loads the user info: the client
     * choice and "Logged in" follow, the trade account is known, and the area code is kept for the next login.
     * The Trade tab's login form, built signed out, then shows the user's ID as a fresh start does.
     */
    @Test
    public void signInFromWatchListLoadsUserInfo() throws Exception {
        // Visiting Trade first builds its login form while signed out, then the test returns to
        // the watch list for Edit.
        main.selectTab(MainActivity.TAG_TRADE);
        main.selectTab(MainActivity.TAG_OPTSTOCKS);
        signInFromWatchList(0);
        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // These values come from the user info loaded after sign-in, not from the login answer
        // alone.
        assertEquals("80001001", SingleManager.getUserInfo().getFundAccount());
        assertEquals("user", SingleManager.getUserInfo().getAuthMode());
        assertTrue(SingleManager.getUserInfo().isTradePassword());
        // The area code typed at sign-in is stored as history for the next login screen.
        assertEquals("86", UserUtil.getHistoryAreaCode());
        main.selectTab(MainActivity.TAG_TRADE);
        AuthInputView id = main.findViewById(R.id.account_input);
        // The form built while signed out now shows the account ID, and the field is locked
        // against editing.
        assertEquals("U10000001", id.getInputString());
        assertFalse(id.getEditText().isEnabled());
    }

    /** The other client picked at sign-in is the one the app then holds (client and fund account). */
    @Test
    public void signInAppliesThePickedClient() throws Exception {
        signInFromWatchList(1);
        // The fund account changes with the client switch asynchronously, so the test waits for
        // 80002001 before checking clientId.
        await(() -> "80002001".equals(SingleManager.getUserInfo().getFundAccount()));
        assertEquals("C10002", SingleManager.getUserInfo().getClientId());
    }

    /** The stand-in's answer code to a user-info call made with the token. */
    private int codeFor(String token) {
        try {
            // A GET, the default method, to the user-info endpoint with the token in the server's
            // auth header. The answer's code is 401 once the token's session has ended.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "user/api/user-info-aggregation/v1").openConnection();
            c.setRequestProperty(StandInServer.AUTH_HEADER, token);
            try (Reader in = new InputStreamReader(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, JsonObject.class).get("code").getAsInt();
            }
        } catch (java.io.IOException e) {
            // Wrapped as unchecked so the method can sit inside BooleanSupplier lambdas passed to
            // await.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A logout (which clears the user at once) ends the server session of the token it logs out. */
    @Test
    public void logoutEndsTheSessionOfItsToken() throws Exception {
        login(CHEN, true);
        // Read before the logout, since the logout clears the user and its token locally.
        String token = SingleManager.getUserInfo().getToken();
        UserUtil.logoutAndNotify(false, () -> calls.add("out"));
        await(() -> calls.contains("out"));
        // The old token is refused once the callback has run.
        assertEquals(401, codeFor(token));

        login(CHEN, true);
        String second = SingleManager.getUserInfo().getToken();
        // There is no callback to wait on, so the test polls the server until the second token is
        // refused.
        UserUtil.logout2(null);
        await(() -> codeFor(second) == 401);
    }

    /** Logout with guest login ends the server session; logout2 opens the login screen. */
    @Test
    public void logoutEndsSessionAndGuestLogsIn() throws Exception {
        login(CHEN, true);
        // Logging out this way also logs in as a guest, as the asserts on the stored uid show.
        UserUtil.logoutAndGuestLogin(main, () -> calls.add("out"), true);
        await(() -> calls.contains("out"));
        assertFalse(SingleManager.getUserInfo().isLogin());
        // The guest uid stored under key_user_x_uid is at or above 8_000_000_001, outside the user
        // uuids used in these tests, and UserInfo carries the same uid.
        assertTrue(SharedPrefsUtils.getTools().getLong("key_user_x_uid", 0) >= 8_000_000_001L);
        assertEquals(SharedPrefsUtils.getTools().getLong("key_user_x_uid", 0), SingleManager.getUserInfo().getUuid());

        login(CHEN, true);
        UserUtil.logout2(main);
        // The user is cleared before the login screen's intent is even awaited.
        assertFalse(SingleManager.getUserInfo().isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The login-status stream refreshes the token and then the user info. */
    @Test
    public void loginStatusRefreshesToken() throws Exception {
        login(CHEN, true);
        String oldToken = SingleManager.getUserInfo().getToken();
        // Both onNext and onError add to calls, so an error would show up as a Throwable.
        // refreshRefusedClearsUser gets true on this stream when the refresh is refused and the
        // user cleared; here false arrives alongside a new token.
        UserUtil.loginStatusObservable().subscribe(calls::add, calls::add);
        await(() -> !calls.isEmpty());
        assertEquals(Arrays.asList(false), calls);
        // A new token after the stream answers shows that the refresh happened and the user stayed
        // logged in.
        assertNotEquals(oldToken, SingleManager.getUserInfo().getToken());
        assertTrue(SingleManager.getUserInfo().isLogin());
    }

    /** The phone step sends a code on opening and fills it in (non-release build). */
    @Test
    public void phoneStepSendsAndFillsCaptcha() throws Exception {
        login(CHEN, true);
        // Opening the screen alone sends the SMS code; nothing is clicked.
        TradePwdPhoneActivity phone = Robolectric.buildActivity(TradePwdPhoneActivity.class).setup().get();
        AuthInputView captcha = phone.findViewById(R.id.captcha_et);
        // The six-digit field filling itself marks the send as done.
        await(() -> captcha.getInputString().length() == 6);
        assertTrue(phone.findViewById(R.id.next_btn).isEnabled());
        // Resend stays off while the countdown runs. captchaTooSoonKeepsResendOff shows it turns
        // on after 61 seconds of looper time.
        assertFalse(phone.findViewById(R.id.resend_sms_tv).isEnabled());
    }

    /** The trade password checked in each form: plain dialog, 2FA grid, fund allocation, account switch. */
    @Test
    public void tradePasswordVerifiedInEachForm() throws Exception {
        login(CHEN, true);
        // The dialog is returned so the test can type into its password field.
        YXDialog plain = UserUtil.showDefaultTradePwdDialog(main, tradeCallback);
        ((AuthInputView) plain.findViewById(R.id.password_et)).getEditText().setText("135790");
        plain.findViewById(R.id.tv_confirm).performClick();
        await(() -> calls.remove("verified"));
        // A verified password also marks the user as trade-logged-in and leaves a stored copy in
        // SecureManager.
        assertTrue(SingleManager.getUserInfo().isTradeLogin());
        assertFalse(SecureManager.INSTANCE.getStoredTradePwd().isEmpty());

        // With SETTING_2FA on, showTradePwdInputDialog shows the grid form. The grid submits once
        // it is filled, so there is no confirm click before awaiting.
        features.add(Feature.SETTING_2FA);
        typeGrid(UserUtil.showTradePwdInputDialog(main, true, tradeCallback), "135790");
        await(() -> calls.remove("verified"));

        // Cleared so the fund-allocation dialog below does not run with SETTING_2FA on.
        features.clear();
        YXDialog fund = UserUtil.showFundAllocatePwdDialog(main, "80001001", tradeCallback);
        ((AuthInputView) fund.findViewById(R.id.password_et)).getEditText().setText("135790");
        fund.findViewById(R.id.submit_btn).performClick();
        await(() -> calls.remove("verified"));

        // This dialog hands back the typed password instead of verifying it. calls holds exactly
        // that string, and the dialog has closed as soon as submit is clicked, without any await.
        YXDialog change = UserUtil.showSwitchAccountPwdDialog(main, "80001002", pwd -> calls.add(pwd));
        ((AuthInputView) change.findViewById(R.id.password_et)).getEditText().setText("135790");
        change.findViewById(R.id.submit_btn).performClick();
        assertEquals(Arrays.asList("135790"), calls);
        assertFalse(change.isShowing());
    }

    /** The ID check of the setting screen leads to the trade password set twice, then the trade login. */
    @Test
    public void identityCheckThenSetTradePassword() throws Exception {
        // WONG starts with no trade password on the server (tradePasswordEntriesMustMatch finds it
        // JSON null), so the set flow follows the ID check.
        login(WONG, true);
        // launch only fires an intent from main; the activity is built from that intent on the
        // next line.
        TradePwdIdentifyActivity.launch(main, true);
        TradePwdIdentifyActivity identify = Robolectric.buildActivity(TradePwdIdentifyActivity.class, nextStarted()).setup().get();
        ((NumberFormatView) identify.findViewById(R.id.identify_et)).getEditText().setText("A1234563");
        identify.findViewById(R.id.next_btn).performClick();

        // One grid dialog takes both entries. Its title turns to confirm_trade_password after the
        // first.
        YXDialog set = awaitDialog(R.id.grid_password_view);
        typeGrid(set, "246810");
        assertEquals(text(R.string.confirm_trade_password), ((TextView) set.findViewById(R.id.title_tv)).getText().toString());
        typeGrid(set, "246810");
        // The activity finishing signals that the new password was sent and the trade login done.
        await(identify::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
        // The server stored exactly the twice-entered password.
        assertEquals("246810", serverUser(10000002).get("tradePassword").getAsString());
        assertTrue(SingleManager.getUserInfo().isTradeLogin());
        assertFalse(SecureManager.INSTANCE.getStoredTradePwd().isEmpty());
    }

    /** The stand-in's test call raises Chen's quote level for the market to 2. */
    private void raiseChenQuoteLevel(String market) throws Exception {
        // A test-only server endpoint sets user 10000001's quote level for market to 2. isSuccess
        // must hold, or the calling test stops here.
        Map<String, Object> raise = new HashMap<>();
        raise.put("uuid", 10000001);
        raise.put("market", market);
        raise.put("level", 2);
        assertTrue(post("stand-in/test/quote-permission", raise, Object.class).isSuccess());
    }

    /** Quote levels stay free until the stand-in raises them; the refresh then resets the quote auth. */
    @Test
    public void refreshQuoteAuthTakesRaisedPermission() throws Exception {
        login(CHEN, true);
        // Still 0 right after login, showing that login alone does not raise the level.
        assertEquals(0, SingleManager.getUserInfo().getHKQuotePermission());
        raiseChenQuoteLevel("hk");

        // The answer goes to the callback as a QuoteHttpResponse, and bindToLifecycle ties the
        // request to main.
        UserUtil.refreshQuoteAuth(main, true, main.bindToLifecycle(), calls::add);
        await(() -> !calls.isEmpty());
        assertTrue(calls.get(0) instanceof QuoteHttpResponse);
        // The refresh has read the raised level 2 into UserInfo.
        assertEquals(2, SingleManager.getUserInfo().getHKQuotePermission());
    }

    /** A guest gets a BMP quote token; a user's coupon is checked; strategies merge into a client. */
    @Test
    public void bmpTokenCouponAndStrategyMerge() throws Exception {
        features.add(Feature.BMP_QUOTE_HK);
        // A token request of an earlier test in this JVM ends with that test's main looper, never
        // running its doFinally; the app itself has one looper for its life.
        java.lang.reflect.Field idle = UserUtil.class.getDeclaredField("bmpQuoteRequestIdle");
        // The private static flag is set by reflection so that this fetchBmpQuoteToken call starts
        // a request.
        idle.setAccessible(true);
        idle.setBoolean(null, true);
        UserUtil.fetchBmpQuoteToken();
        // The guest token is recognised by the bmp_ prefix of the quota info.
        await(() -> SingleManager.getUserInfo().getUserQuotaInfo() != null
                && SingleManager.getUserInfo().getUserQuotaInfo().startsWith("bmp_"));

        login(CHEN, true);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("access", "usLv2");
        coupon.addProperty("status", 0);
        // Seeds a usLv2 coupon with status 0 on the server's user; hkLv2 gets none.
        serverUser(10000001).getAsJsonArray("quoteCoupons").add(coupon);
        UserUtil.checkQuoteCoupon("usLv2", main, true, calls::add);
        UserUtil.checkQuoteCoupon("hkLv2", main, false, calls::add);
        // The two checks answer in no fixed order, so the test waits for both and then uses
        // contains.
        await(() -> calls.size() == 2);
        assertTrue(calls.contains(true) && calls.contains(false));

        UserUtil.mergeSubscribeStrategy2("C10002");
        // The merge runs in the background, so the server JSON is polled until client C10002 lists
        // GRID-HK-01.
        await(() -> serverUser(10000001).toString().contains("\"C10002\":[\"GRID-HK-01\"]"));
    }

    /** Labels and names of the user's accounts and the trade readiness tests. */
    @Test
    public void accountLabelsAndTradeReadiness() throws Exception {
        // Checked before login, while the user is logged out.
        assertFalse(UserUtil.needsTradeAuth());
        login(CHEN, true);
        assertEquals(text(R.string.cash_account_label), UserUtil.getCurrentAccountLabel());
        // A fund account looked up by number gets its own label and display name, here the daily
        // margin account.
        assertEquals(text(R.string.daily_margin_account_label), UserUtil.findAccountLabel("80001002"));
        assertEquals(text(R.string.account_type_daily_margin), UserUtil.findAccountDisplayName("80001002"));
        assertEquals(text(R.string.account_type_cash), UserUtil.getCurrentAccountDisplayName());
        // An account number the user does not hold gives an empty label.
        assertEquals("", UserUtil.findAccountLabel("99999999"));
        assertTrue(UserUtil.needsTradeAuth());
        assertFalse(UserUtil.isReadyForTrade());
        assertTrue(UserUtil.hasMultipleFundAccounts());
        // The user has more than one fund account, yet no switch is offered.
        assertFalse(UserUtil.canSwitchAvailableAccount());
    }

    /** A user without an account is sent to the open-account page; the guide pops on the second check; the advert jumps. */
    @Test
    public void openAccountPageAndGuide() throws Exception {
        login(LI, true);
        // Returns true because LI has no account, and starts the open-account web page.
        assertTrue(UserUtil.openOpenAccountPageIfNeeded(main));
        Intent web = nextStarted();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Only the path part is checked, so the host the app builds does not matter.
        assertTrue(web.getStringExtra(CommonWebViewActivity.KEY_URL).contains("/webapp/open-account-hk/apply.html#/"));

        assertFalse(UserUtil.shouldShowOpenAccountPop());
        // Same call twice: the first answers false and the second true, so the guide shows on the
        // second check.
        assertTrue(UserUtil.shouldShowOpenAccountPop());
        // Advances the main looper clock two seconds, so a delayed show of the guide has run
        // before its image is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        latestDialog().getView(R.id.image).performClick();
        assertEquals("fentaLor-goto://main_trade", nextStarted().getDataString());

        // An empty imageUrl is enough here. jumpType JUMP_APP makes a click open jumpUrl as the
        // intent's data.
        AdvertisingPopResponse ad = new Gson().fromJson("{\"list\":[{\"imageUrl\":\"\",\"jumpType\":"
                + UserUIConfigResponse.JUMP_APP + ",\"jumpUrl\":\"fentaLor-goto://main_fund\"}]}", AdvertisingPopResponse.class);
        YXDialog advert = UserUtil.showAdvertDialog(main, ad);
        advert.findViewById(R.id.iv_advert).performClick();
        // Clicking the advert also dismisses it.
        assertFalse(advert.isShowing());
        assertEquals("fentaLor-goto://main_fund", nextStarted().getDataString());
    }

    /** The permission-expired notice shows on the bar and goes away again. */
    @Test
    public void permissionExpiredNotice() throws Exception {
        NotificationBar bar = new NotificationBar(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(bar);
        // true adds the permission-expired notice at the head of the marquee list.
        UserUtil.updateMarqueeNotice(bar, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(NotificationBar.BAR_PERMISSION_OUT, bar.getMarqueeList().get(0).getType());
        assertEquals(View.VISIBLE, bar.getMarqueeNotification().getVisibility());
        TextView shown = (TextView) ((ViewGroup) bar.findViewById(R.id.marquee_view)).getChildAt(0);
        assertEquals(text(R.string.permission_out_tip), shown.getText().toString());
        // This notice offers no close icon.
        assertEquals(View.GONE, bar.findViewById(R.id.iv_marquee_close).getVisibility());

        // false removes it again. A second of looper time lets the bar hide the marquee once its
        // list is empty.
        UserUtil.updateMarqueeNotice(bar, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bar.getMarqueeList().isEmpty());
        assertEquals(View.GONE, bar.getMarqueeNotification().getVisibility());
    }

    /** Without US option quotes, options leave the pager; detail and landscape open at the stock's new place. */
    @Test
    public void stockDetailSkipsOptionsWithoutPermission() throws Exception {
        List<Stock> stocks = Arrays.asList(Stock.newStock("us", "AAPL", "Apple"),
                Stock.newStock("usoption", "AAPL250117C200", "AAPL call"), Stock.newStock("us", "TSLA", "Tesla"));
        // The index passed is 2, the TSLA entry in the original three-stock list.
        StockQuoteNavigation.openStockDetail(main, stocks, 2, null);
        Intent detail = nextStarted();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The option at index 1 is dropped because the user has no US option quotes, and stock IDs
        // are market plus code.
        assertEquals(Arrays.asList("usAAPL", "usTSLA"), detail.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS));
        // The requested position follows the stock: TSLA moves from 2 in the original list to 1 in
        // the two-stock list.
        assertEquals(1, detail.getIntExtra(StockDetailActivity.KEY_INDEX, -1));

        StockQuoteNavigation.openLandStockQuote(main, stocks, 0, null);
        // Landscape opens for the first stock, a plain US stock.
        assertEquals(StockQuoteLandActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Banners by type: article, in-app page, browser, app link. */
    @Test
    public void bannersOpenTheirTargets() throws Exception {
        // Type 1 opens the article screen even with an empty url.
        YXUtils.dispatchBanner(main, 1, "", "Weekly", "ad_banner");
        assertEquals(InfoDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Type 3 opens the URL in the in-app web screen.
        YXUtils.openAdBanner(main, 3, "http://127.0.0.1/page.html");
        Intent web = nextStarted();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page.html", web.getStringExtra(CommonWebViewActivity.KEY_URL));
        YXUtils.dispatchBanner(main, 4, "http://127.0.0.1/out.html", "", "ad_banner");
        Intent view = nextStarted();
        // Type 4 hands the URL to the system with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/out.html", view.getDataString());
        // Type 5 starts the app link as intent data.
        YXUtils.dispatchBanner(main, 5, "fentaLor-goto://main_fund", "", "ad_banner");
        assertEquals("fentaLor-goto://main_fund", nextStarted().getDataString());
        YXUtils.dispatchBanner(main, 3, "", "", "ad_banner");
        // Type 3 with an empty url starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Colours and icons follow the colour setting (1 = red rise, as the ticks), both groups alike. */
    @Test
    public void priceColoursFollowTheSetting() {
        UserInfo user = SingleManager.getUserInfo();
        int red = main.getColor(R.color.rise);
        int green = main.getColor(R.color.fall);
        // Setting 1 gives red rises, matching the red tick icon.
        user.setLineColorHk(1);
        assertEquals(R.drawable.ic_tick_rise_red, YXUtils.getTickRiseIcon());
        // getPriceColor and getPriceUpColor agree with the setting, both for a change of 0.5 and,
        // through getPriceDownColor, for -0.5.
        assertEquals(red, YXUtils.getPriceColor(main, 0.5));
        assertEquals(YXUtils.getPriceUpColor(), YXUtils.getPriceColor(main, 0.5));
        assertEquals(YXUtils.getPriceDownColor(), YXUtils.getPriceColor(main, -0.5));
        // The background follows the colour of the rise, not its direction. With setting 2 a rise
        // of 0.5 uses bg_stock_price_fall, the green background.
        assertEquals(R.drawable.bg_stock_price_rise, YXUtils.getPriceBackgroundRes(0.5));
        user.setLineColorHk(2);
        assertEquals(R.drawable.ic_tick_rise_green, YXUtils.getTickRiseIcon());
        assertEquals(green, YXUtils.getPriceColor(main, 0.5));
        assertEquals(YXUtils.getPriceUpColor(), YXUtils.getPriceColorForChange(0.5));
        assertEquals(R.drawable.bg_stock_price_fall, YXUtils.getPriceBackgroundRes(0.5));
        // A change of exactly 0 is flat under any setting.
        assertEquals(main.getColor(R.color.flat), YXUtils.getPriceColor(main, 0));
        assertEquals(text(R.string.hk_dollar), YXUtils.getCurrencyName(main, 2));
        // Currency code 2 maps to the HK dollar name, and 7 falls back to "--".
        assertEquals("--", YXUtils.getCurrencyName(main, 7));
    }

    /** The no-network notice, then the server's notices: more lines when asked, details, close marks read. */
    @Test
    public void noticeBarShowsServerMessages() throws Exception {
        login(CHEN, true);
        NotificationBar bar = new NotificationBar(main);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(bar);
        // The no-network row shows first; clicking its text opens a dialog whose content names the
        // app.
        bar.showNetNotification();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, bar.findViewById(R.id.ll_notification).getVisibility());
        bar.findViewById(R.id.tv_network_notice).performClick();
        assertTrue(content(latestDialog()).contains(text(R.string.app_name)));
        latestDialog().dismiss();

        List<MessageResponse.ResponseMessage> messages = new ArrayList<>();
        // The server's notices for the watch-list page link are fetched through UserLoader
        // directly, and the list is filled when the answer arrives.
        new UserLoader().getNoteMessage("fentaLor-goto://main_optstocks")
                .subscribe(r -> messages.addAll(r.getData().getMessageList()));
        await(() -> !messages.isEmpty());
        // Set before the data, so each marquee line is capped at 2 lines.
        bar.setMarqueeMaxLine(2);
        bar.setMarqueeDatasList(messages);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ViewGroup marquee = bar.findViewById(R.id.marquee_view);
        // Three messages give three marquee children.
        assertEquals(3, marquee.getChildCount());
        assertEquals(2, ((TextView) marquee.getChildAt(0)).getMaxLines());
        // The network row hides once server notices are shown.
        assertEquals(View.GONE, bar.findViewById(R.id.ll_notification).getVisibility());

        bar.findViewById(R.id.iv_marquee_info).performClick();
        // The info icon opens the details of the notice now shown.
        assertTrue(content(latestDialog()).startsWith("The HK market is closed on the next public holiday;"));
        bar.findViewById(R.id.iv_marquee_close).performClick();
        // Close drops the shown notice from the local list at once, leaving 2 of 3.
        assertEquals(2, bar.getMarqueeList().size());
        AtomicInteger left = new AtomicInteger();
        // Marking as read on the server is asynchronous. Each round sends a new request whose
        // answer sets left later, so a later round sees the count fall to 2.
        await(() -> {
            new UserLoader().getNoteMessage("fentaLor-goto://main_optstocks").subscribe(r -> left.set(r.getData().getMessageList().size()));
            return left.get() == 2;
        });
        // Closing again closes the notice now shown, and marks that one read.
        bar.findViewById(R.id.iv_marquee_close).performClick();
        // The second close drops another local notice, leaving 1.
        assertEquals(1, bar.getMarqueeList().size());
        await(() -> {
            new UserLoader().getNoteMessage("fentaLor-goto://main_optstocks").subscribe(r -> left.set(r.getData().getMessageList().size()));
            return left.get() == 1;
        });
    }

    /** The ID row of the identity screen: typing enables next, clear empties it again. */
    @Test
    public void identityInputRowClears() {
        // key_identify_type 2 gives the HK ID card prompt, as the next assert shows.
        Intent intent = new Intent(main, TradePwdIdentifyActivity.class).putExtra("key_identify_type", 2);
        TradePwdIdentifyActivity identify = Robolectric.buildActivity(TradePwdIdentifyActivity.class, intent).setup().get();
        NumberFormatView row = identify.findViewById(R.id.identify_et);
        View next = identify.findViewById(R.id.next_btn);
        assertEquals(text(R.string.input_hk_id_card), ((TextView) identify.findViewById(R.id.identify_type_tv)).getText().toString());
        row.getEditText().setText("A1234563");
        // Any typed ID enables next, and the row returns the same text.
        assertTrue(next.isEnabled());
        assertEquals("A1234563", row.getInputString());
        // The row's clear icon empties it, and next turns off again.
        row.findViewById(R.id.clear_iv).performClick();
        assertEquals("", row.getInputString());
        assertFalse(next.isEnabled());
    }

    // ---- rules and error paths ----

    /** Keeping the account's settings logs in as is and keeps the history; a login without password skips to home. */
    @Test
    public void accountSettingsChoiceKeepsHistoryAndSkipsHome() throws Exception {
        // The same server and device mismatch as in loginKeepsLocalSettingsAndSwitchesClient.
        serverUser(10000001).addProperty("lineColorHk", 1);
        SingleManager.getUserInfo().setLineColorHk(2);
        BaseResponse<LoginResponse> response = login(CHEN, false);
        // Removed after the login answer is taken, so the flow now sees a user without a login
        // password.
        serverUser(10000001).remove("loginPassword");
        UserUtil.handleLoginResponseWithFlow(main, true, true, response, () -> {
            calls.add("done");
            return Unit.INSTANCE;
        });
        // Cancel keeps the account's settings, so the device takes the server's 1.
        latestDialog().getView(R.id.yx_dialog_cancel).performClick();
        assertEquals(1, SingleManager.getUserInfo().getLineColorHk());
        // The login history is saved with this phone number first.
        assertEquals("13800000001", LoginRepository.loadUserItems().get(0).getPhone());
        // This path finishes main with RESULT_OK and never calls done.
        await(main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(calls.isEmpty());
    }

    /** Client pick: the current client closes the dialog without a switch (core §8.6); one client skips the dialog. */
    @Test
    public void pickingCurrentClientClosesDialog() throws Exception {
        // The client list comes from CHEN's completed login answer, with C10001 current.
        List<LoginResponse.Client> clients = login(CHEN, true).getData().getUserClientInfolist();
        UserUtil.showClientSelectOrSkip(main, "C10001", clients, calls::add);
        YXDialog dialog = latestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        // With no row picked, login leaves the dialog open.
        dialog.findViewById(R.id.login_btn).performClick();
        assertTrue(dialog.isShowing());
        layout(list);
        // Row 0 is the current client C10001. Picking it closes the dialog with true, and the
        // server's clientId stays unchanged.
        list.getChildAt(0).performClick();
        dialog.findViewById(R.id.login_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(true), calls);
        assertEquals("C10001", serverUser(10000001).get("clientId").getAsString());

        // With a single client no dialog is shown, and the callback gets true at once.
        UserUtil.showClientSelectOrSkip(main, "C10001", clients.subList(0, 1), calls::add);
        assertEquals(Arrays.asList(true, true), calls);
        // The latest dialog is still the earlier one, proving no new dialog appeared.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Token refresh: 300101 clears the user and answers true; a logged-out user gets an error without a request. */
    @Test
    public void refreshRefusedClearsUser() throws Exception {
        // Logs in locally with a token the server does not know, so the refresh is refused with
        // 300101.
        SingleManager.getUserManager().login(new Gson().fromJson("{\"token\":\"tk_unknown\",\"uuid\":10000001}", LoginResponse.class));
        UserUtil.loginStatusObservable().subscribe(calls::add, calls::add);
        await(() -> !calls.isEmpty());
        // true on the stream signals that the refusal cleared the user.
        assertEquals(Arrays.asList(true), calls);
        assertFalse(SingleManager.getUserInfo().isLogin());

        calls.clear();
        UserUtil.loginStatusObservable().subscribe(calls::add, calls::add);
        // Now logged out, the error arrives during subscribe itself, which is why calls is read
        // without await.
        assertTrue(calls.get(0) instanceof RuntimeException);
    }

    /** A second code within a minute is refused (300302): the toast shows and the resend stays off until the timer ends. */
    @Test
    public void captchaTooSoonKeepsResendOff() throws Exception {
        login(CHEN, true);
        TradePwdPhoneActivity phone = Robolectric.buildActivity(TradePwdPhoneActivity.class).setup().get();
        AuthInputView captcha = phone.findViewById(R.id.captcha_et);
        // The code sent on opening has to land before the early resend.
        await(() -> captcha.getInputString().length() == 6);
        TextView resend = phone.findViewById(R.id.resend_sms_tv);
        resend.performClick();
        // String.valueOf keeps the check from throwing while no toast has been shown yet.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("requested too often"));
        assertFalse(resend.isEnabled());
        // 61 seconds of looper time carries past the one-minute countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
    }

    /** A wrong trade password is refused (600003) with the error dialog; biometrics this device lacks fall back to the password. */
    @Test
    public void wrongTradePasswordAndBiometricFallback() throws Exception {
        login(CHEN, true);
        YXDialog plain = UserUtil.showDefaultTradePwdDialog(main, tradeCallback);
        ((AuthInputView) plain.findViewById(R.id.password_et)).getEditText().setText("000000");
        plain.findViewById(R.id.tv_confirm).performClick();
        await(() -> !calls.isEmpty());
        // Only the failure code is recorded, and the user does not become trade-logged-in.
        assertEquals(Arrays.asList(600003), calls);
        assertFalse(SingleManager.getUserInfo().isTradeLogin());
        // The error dialog's content carries the server's message.
        assertTrue(content(latestDialog()).contains("wrong"));

        features.add(Feature.ORDER_FACEFINGERPRINT);
        ((ShadowBiometricManager) Shadow.extract(main.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        SecureManager.INSTANCE.setBiometricEnabled(true);
        SecureManager.INSTANCE.setFaceEnabled(true);
        // The feature flag and the biometric and face settings select the biometric path. The
        // shadow's refusal turns it into a notice.
        UserUtil.startBiometricOrPasswordVerify(main, tradeCallback);
        YXDialog notice = latestDialog();
        assertEquals(text(R.string.fail_to_get_system_touch_or_face), content(notice));
        notice.getView(R.id.yx_dialog_confirm).performClick();
        // Confirming the notice leads to the password dialog, identified by its tv_confirm button.
        assertTrue(latestDialog().findViewById(R.id.tv_confirm) != null);
    }

    /** Setting a trade password: a different second entry offers a retry and sends nothing. */
    @Test
    public void tradePasswordEntriesMustMatch() throws Exception {
        login(WONG, true);
        YXDialog set = UserUtil.showTradePwdSetup(main, tradeCallback);
        typeGrid(set, "246810");
        // The second entry differs from the first, so the dialog closes and the mismatch dialog
        // opens.
        typeGrid(set, "135790");
        assertFalse(set.isShowing());
        assertEquals(text(R.string.twise_password_no_match), content(latestDialog()));
        // The password is still JSON null on the server, so nothing was sent.
        assertTrue(serverUser(10000002).get("tradePassword").isJsonNull());
    }

    /** US index gate: a guest is sent to log in; an opened account signs the statement, then the callback hears true. */
    @Test
    public void usIndexGateNeedsLoginAccountAndStatement() throws Exception {
        List<Stock> index = Collections.singletonList(Stock.newStock("us", ".DJI", "Dow Jones"));
        Function1<Boolean, Unit> callback = ok -> {
            calls.add(ok);
            return Unit.INSTANCE;
        };
        // Asked as a guest, which leads to a dialog and then the login screen.
        StockQuoteNavigation.openStockDetail(main, index, 0, callback);
        assertEquals(text(R.string.us_index_quote_open_account_tip), content(latestDialog()));
        latestDialog().getView(R.id.yx_dialog_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        login(CHEN, true);
        StockQuoteNavigation.openStockDetail(main, index, 0, callback);
        // Once logged in, the gate asks for the statement instead.
        assertEquals(text(R.string.quote_declare_tips), content(latestDialog()));
        latestDialog().getView(R.id.yx_dialog_confirm).performClick();
        Intent statement = nextStarted();
        assertEquals(UsQuoteStatementActivity.class.getName(), statement.getComponent().getClassName());
        // Delivers RESULT_OK for the statement intent to main, which calls the callback with true.
        shadowOf(main).receiveResult(statement, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(true), calls);
    }

    /** US index gate in landscape: full index quotes but no signed statement still ask for the statement. */
    @Test
    public void usIndexLandscapeNeedsStatement() throws Exception {
        // Raised before login, so the login already loads full index quotes.
        raiseChenQuoteLevel("usIndex");
        login(CHEN, true);
        StockQuoteNavigation.openLandStockQuote(main, Collections.singletonList(Stock.newStock("us", ".DJI", "Dow Jones")), 0, null);
        assertEquals(text(R.string.quote_declare_tips), content(latestDialog()));
        // The statement still gates the quote, and nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** US option gate: with the statement signed but no option quotes, the permission notice shows instead of the page. */
    @Test
    public void usOptionGateShowsPermissionNotice() throws Exception {
        login(CHEN, true);
        SingleManager.getUserInfo().setExtendStatus(0x2);
        // The option opens in landscape after the extend status was set above.
        StockQuoteNavigation.openLandStockQuote(main, Collections.singletonList(Stock.newStock("usoption", "AAPL250117C200", "")), 0, null);
        assertEquals(text(R.string.uso_permission_tip), content(latestDialog()));
        // The permission tip shows, and no page is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Jump targets that need login open the login screen first and go on after it succeeds. */
    @Test
    public void jumpNeedingLoginGoesOnAfterLogin() throws Exception {
        // The last argument asks for login first, so the login screen opens instead of the jump.
        YXUtils.handleJumpType(main, UserUIConfigResponse.JUMP_APP, "fentaLor-goto://main_fund", true);
        Intent loginScreen = nextStarted();
        assertEquals(LoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        login(CHEN, true);
        // Returning RESULT_OK for the login screen's intent resumes the held jump, and the app
        // link is started.
        shadowOf(main).receiveResult(loginScreen, Activity.RESULT_OK, null);
        assertEquals("fentaLor-goto://main_fund", nextStarted().getDataString());
    }
}
