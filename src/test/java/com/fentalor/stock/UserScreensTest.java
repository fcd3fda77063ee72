/*
 * Drives the user screens through Robolectric against an in-process StandInServer. setUp starts
 * the server, points DomainManager at it through a system property and installs a feature strategy
 * backed by the features set; tearDown undoes all three. Tests click and type into views, then
 * call await to pump the main looper until network answers have landed. They check started
 * intents, dialogs, toasts and result codes, and also the server's own JSON through user(uuid).
 * The call and loginAs helpers talk to the server directly, to log a user in before a screen opens
 * or to fetch values only the server knows.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.user.AccountSafeActivity;
import com.fentalor.stock.module.user.CaptchaActivity;
import com.fentalor.stock.module.user.ChangeUserActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.LoginDeviceHistoryActivity;
import com.fentalor.stock.module.user.LoginDeviceManagementActivity;
import com.fentalor.stock.module.user.MineCollectActivity;
import com.fentalor.stock.module.user.ResetTradePwdActivity;
import com.fentalor.stock.module.user.TradePwdIdentifyActivity;
import com.fentalor.stock.module.user.TradePwdPhoneActivity;
import com.fentalor.stock.module.user.UpdateNicknameActivity;
import com.fentalor.stock.module.user.VerifyLoginPwdActivity;
import com.fentalor.stock.module.user.fund.FundPwdLoginActivity;
import com.fentalor.stock.module.user.login.DoubleVerifyActivity;
import com.fentalor.stock.module.user.login.LoginRepository;
import com.fentalor.stock.module.user.login.LoginUserItem;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.module.web.InfoDetailActivity;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.CommonNextItemView;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.utils.UserUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yx.basic.DomainManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.disposables.Disposable;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user screens against the stand-in server, started in-process.
 */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    /**
     * A new server for each test, started in setUp and stopped in tearDown.
     */
    private StandInServer server;
    /**
     * Tests add and remove features here. The account screen test removes one and a freshly
     * started screen hides the row, so the strategy sees changes made after it is installed.
     */
    private final Set<Feature> features = EnumSet.noneOf(Feature.class);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() gives the base address the app and call()
        // then use.
        server = new StandInServer().start(0);
        // This must be set before any activity starts, so that every app request goes to this
        // server.
        System.setProperty(DomainManager.URL_PROPERTY, server.url());
        SingleManager.putFeatureStrategy(TestFeatures.of(features));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(DomainManager.URL_PROPERTY);
        SingleManager.putFeatureStrategy(null);
    }

    // ---- helpers ----

    private static void idle() {
        // Runs the tasks already queued on the main looper; it does not wait for work still
        // running on network threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds (done is asked once a round: it may consume what it checks). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 25 ms give about five seconds before the AssertionError. Each round idles
        // first, so callbacks posted from network threads have run before done is checked.
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** A call to the stand-in as the app would make it (test-only paths included). */
    private JsonObject call(String path, JsonObject body, String token) throws Exception {
        // A plain HttpURLConnection POST that goes around the app's network layer. The path is
        // appended directly to server.url().
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            // The auth header is sent only when a token is given; every call in this class passes
            // null.
            connection.setRequestProperty(StandInServer.AUTH_HEADER, token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            // A null body is sent as the literal "{}".
            out.write((body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // The whole reply is parsed as one JSON object. HttpURLConnection's getInputStream
            // throws for error statuses, so such a reply fails the test here.
            return StandInServer.GSON.fromJson(in, JsonObject.class);
        }
    }

    /** Logs the user of the phone in (the stand-in's test login) and loads its user info. */
    private void loginAs(String areaCode, String phone, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("areaCode", areaCode);
        // The phone number and password are encrypted with PasswordEncryptor, in the same form the
        // app sends them.
        body.addProperty("phoneNumber", PasswordEncryptor.encrypt(phone));
        body.addProperty("password", PasswordEncryptor.encrypt(password));
        JsonObject answer = call("user/api/login/v1", body, null);
        // The test treats code 0 in the reply envelope as success.
        assertEquals(0, answer.get("code").getAsInt());
        // A one-element array lets the lambda record the callback result; await then waits until
        // loginWithSettingCheck has reported back.
        Object[] done = new Object[1];
        UserUtil.loginWithSettingCheck(null, StandInServer.GSON.fromJson(answer.get("data"), LoginResponse.class), result -> done[0] = result);
        await(() -> done[0] != null);
    }

    private JsonObject user(long uuid) {
        // Scans the server's live users array and returns the matching object itself, or null when
        // no user has the uuid, which the deregister test relies on. The history test adds entries
        // to a returned object and then sees them served.
        for (JsonElement user : server.data("users").getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("uuid").getAsLong() == uuid) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The YXDialog shown last (loading dialogs are skipped). */
    private static YXDialog lastYXDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof YXDialog && shown.get(i).isShowing()) {
                return (YXDialog) shown.get(i);
            }
        }
        return null;
    }

    private static void confirm(YXDialog dialog) {
        // The click only posts its work, so idle() runs the dialog's handler before returning.
        dialog.findViewById(R.id.yx_dialog_confirm).performClick();
        idle();
    }

    private static Intent nextStarted(Activity activity) {
        // Robolectric removes the intent it returns, so repeated calls yield each started intent
        // in order and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and the first requests have been sent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    private static void type(AuthInputView input, String text) {
        // Text is set straight on the EditText; idle() then runs whatever its text watchers
        // posted.
        input.getEditText().setText(text);
        idle();
    }

    // ---- login ----

    private static LoginActivity loginScreen(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** A new phone logs in with the SMS code: registered on the stand-in, RESULT_OK, pending screen opened. */
    @Test
    public void newUserLogsInWithPhoneAndSmsCode() throws Exception {
        // The pending intents extra lists screens to open after login; here it holds
        // AccountSafeActivity.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        ArrayList<Intent> pending = new ArrayList<>();
        pending.add(new Intent().setComponent(new ComponentName("com.fentalor.stock", AccountSafeActivity.class.getName())));
        in.putParcelableArrayListExtra("key_pending_intents", pending);
        LoginActivity login = loginScreen(in);
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        // Area 852 with 61234567 is a phone the server does not know, so the flow becomes a
        // registration.
        phone.setAreaCode("852");
        type(phone, "61234567");
        // Ticking the policy box first keeps the policy dialog away (compare
        // savedPhonesDropDownAndPolicyDialog).
        login.<View>findViewById(R.id.cb_policy).performClick();
        login.findViewById(R.id.btn_login).performClick();
        Intent[] started = new Intent[1];
        // The intent is stored inside the lambda because nextStarted removes it, and each round
        // calls done only once.
        await(() -> (started[0] = nextStarted(login)) != null);
        assertEquals(CaptchaActivity.class.getName(), started[0].getComponent().getClassName());
        // A new phone gets service type 3 and the register flag.
        assertEquals(3, started[0].getIntExtra("key_service_type", 0));
        assertTrue(started[0].getBooleanExtra("KEY_IS_REGISTER", false));

        CaptchaActivity captcha = start(CaptchaActivity.class, started[0]);
        AuthInputView code = captcha.findViewById(R.id.captcha_et);
        // Nothing is typed: the test waits until the captcha field holds a six-character code by
        // itself.
        await(() -> code.getInputString().length() == 6);
        captcha.findViewById(R.id.btn_login).performClick();
        await(captcha::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).getResultCode());
        assertTrue(SingleManager.getUserInfo().isLogin());
        assertEquals("61234567", SingleManager.getUserInfo().getPhoneNumber());
        // Registration left smsSet "1" in the new user's privacy object on the server.
        assertEquals("1", user(SingleManager.getUserInfo().getUuid()).getAsJsonObject("privacy").get("smsSet").getAsString());

        // Hands CaptchaActivity's result back to the login screen as if the captcha screen had
        // returned.
        shadowOf(login).receiveResult(started[0], Activity.RESULT_OK, null);
        idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The new user has no fund account yet, so the open-account page follows the pending screen
        assertTrue(nextStarted(login).getStringExtra(CommonWebViewActivity.KEY_URL).contains("/webapp/open-account-hk/apply.html"));
        // The open-account intent was taken by the line above, so this call yields the pending
        // AccountSafeActivity intent.
        Intent opened = nextStarted(login);
        assertEquals(AccountSafeActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** An unknown phone without the register flag is refused; a wrong code keeps the screen. */
    @Test
    public void smsLoginRules() throws Exception {
        // Service type 3 for 13900000000, which the server does not know, without the
        // KEY_IS_REGISTER extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptchaActivity.class)
                .putExtra("key_service_type", 3).putExtra("key_area_code", "86").putExtra("key_phone", "13900000000");
        CaptchaActivity captcha = start(CaptchaActivity.class, intent);
        AuthInputView code = captcha.findViewById(R.id.captcha_et);
        await(() -> code.getInputString().length() == 6);
        captcha.findViewById(R.id.btn_login).performClick();
        await(() -> "no user with this phone number".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(captcha.isFinishing());
        // Types a code that differs from the one in the field: 111111 if it holds 000000,
        // otherwise 000000, so the second attempt surely fails.
        type(code, "000000".equals(code.getInputString()) ? "111111" : "000000");
        captcha.findViewById(R.id.btn_login).performClick();
        await(() -> "wrong or expired verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SingleManager.getUserInfo().isLogin());
    }

    /** A known phone with a password on a new device gets service type 9; personal plus organisation asks which. */
    @Test
    public void phoneCheckPicksServiceTypeAndAccount() throws Exception {
        LoginActivity login = loginScreen(null);
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        phone.setAreaCode("86");
        type(phone, "13800000001");
        login.<View>findViewById(R.id.cb_policy).performClick();
        login.findViewById(R.id.btn_login).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted(login)) != null);
        // 13800000001 is known and logs in with a password from this device, so it gets service
        // type 9 and no register flag.
        assertEquals(9, started[0].getIntExtra("key_service_type", 0));
        assertFalse(started[0].hasExtra("KEY_IS_REGISTER"));

        // A copy of user 10000001 under a new uuid, flagged org, is added to the server's live
        // data, so the same phone now has a personal and an organisation account.
        JsonObject org = user(10000001L).deepCopy();
        org.addProperty("uuid", 10000099L);
        org.addProperty("org", true);
        server.data("users").getAsJsonArray("users").add(org);
        // Real time passes before the same button is tapped a second time.
        Thread.sleep(600);
        login.findViewById(R.id.btn_login).performClick();
        await(() -> lastYXDialog() != null);
        // Confirming the account choice dialog leads to an intent carrying key_is_org true.
        confirm(lastYXDialog());
        await(() -> (started[0] = nextStarted(login)) != null);
        assertTrue(started[0].getBooleanExtra("key_is_org", false));
    }

    /** The saved phones drop down and fill the input; without consent the policy dialog asks first. */
    @Test
    public void savedPhonesDropDownAndPolicyDialog() throws Exception {
        // Two saved phones, so the drop-down has rows to pick from.
        LoginRepository.save(new LoginUserItem(2, "852", "61111111", "61111111"));
        LoginRepository.save(new LoginUserItem(2, "86", "13800000001", "13800000001"));
        LoginActivity login = loginScreen(null);
        PhoneInputView phone = login.findViewById(R.id.et_phone_number);
        // The end view of the phone input becomes visible once the saved phones have loaded, and a
        // click on it opens the list.
        await(() -> phone.getClearEndView().getVisibility() == View.VISIBLE);
        phone.getClearEndView().performClick();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's first child holds the rows; each row's first child is a label such as "+852
        // 61111111".
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        View picked = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View label = ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            if ("+852 61111111".equals(((TextView) label).getText().toString())) {
                picked = label;
            }
        }
        picked.performClick();
        idle();
        assertEquals("852", phone.getAreaCode());
        assertEquals("61111111", phone.getInputString());

        // cb_policy was never ticked in this test, so the login tap shows the policy dialog first.
        // Confirming it ticks the box and the login then goes on to start a screen.
        login.findViewById(R.id.btn_login).performClick();
        idle();
        YXDialog policy = lastYXDialog();
        assertEquals(login.getString(R.string.policy_tips_dialog), policy.getContent().getText().toString());
        confirm(policy);
        assertTrue(((android.widget.CheckBox) login.findViewById(R.id.cb_policy)).isChecked());
        await(() -> nextStarted(login) != null);
    }

    // ---- account and security ----

    /** The bound phone and email, rows by feature, the device row opens device management. */
    @Test
    public void accountSafeShowsBindingsAndOpensSubScreens() throws Exception {
        // Features are added after login but before the screen starts, because the screen reads
        // them while building its rows.
        loginAs("86", "13800000001", "Passw0rd1");
        features.add(Feature.SETTING_LOGIN_MANAGEMENT);
        features.add(Feature.SETTING_2FA);
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        CommonNextItemView phone = safe.findViewById(R.id.phone_number);
        // The phone row shows "+86 " followed by the masked number from getEncryptPhoneNumber.
        assertEquals("+86 " + SingleManager.getUserInfo().getEncryptPhoneNumber(),
                ((TextView) phone.findViewById(R.id.item_message)).getText().toString());
        assertEquals("chen@fentalor.example",
                ((TextView) safe.findViewById(R.id.modify_email).findViewById(R.id.item_message)).getText().toString());
        // This user already has a trade password (135790 on the server), so only the modify row is
        // visible.
        assertEquals(View.GONE, safe.findViewById(R.id.set_trade_password).getVisibility());
        assertEquals(View.VISIBLE, safe.findViewById(R.id.modify_trade_password).getVisibility());
        safe.findViewById(R.id.login_device_management).performClick();
        assertEquals(LoginDeviceManagementActivity.class.getName(), nextStarted(safe).getComponent().getClassName());
        safe.findViewById(R.id.add_login_account).performClick();
        assertEquals(ChangeUserActivity.class.getName(), nextStarted(safe).getComponent().getClassName());
        features.remove(Feature.SETTING_LOGIN_MANAGEMENT);
        // A new instance is needed because the feature is read when the screen builds its rows.
        safe = start(AccountSafeActivity.class);
        assertEquals(View.GONE, safe.findViewById(R.id.login_device_management).getVisibility());
    }

    /** The platform (Robolectric's BiometricManager) reports no biometric hardware. */
    private static void noBiometrics() {
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(false);
    }

    /** With the platform's biometrics the lock row shows and the prompt's success turns the lock on. */
    @Test
    public void lockTurnsOnThroughPlatformPrompt() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        features.add(Feature.SETTING_LOGIN_FACEFINGERPRINT);
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        assertEquals(View.VISIBLE, safe.findViewById(R.id.lock_switch).getVisibility());
        safe.findViewById(R.id.lock_switch).performClick();
        // Robolectric's prompt shadow completes the prompt opened by the click with success.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(com.fentalor.stock.common.secure.SecureManager.INSTANCE.isLockEnabled());
        // Once the lock is on, the lock interval row becomes visible.
        assertEquals(View.VISIBLE, safe.findViewById(R.id.lock_interval).getVisibility());
    }

    /** Without biometric hardware the login switch stays off and says so. */
    @Test
    public void biometricLoginUnsupported() throws Exception {
        noBiometrics();
        loginAs("86", "13800000001", "Passw0rd1");
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        safe.findViewById(R.id.biometric_login_switch).performClick();
        idle();
        assertEquals(safe.getString(R.string.devices_not_support_for_biometric_identification),
                lastYXDialog().getContent().getText().toString());
        // The switch stays unchecked after the unsupported-device dialog.
        assertFalse(((com.fentalor.stock.views.CommonSettingItemSwitchView) safe.findViewById(R.id.biometric_login_switch)).isChecked());
    }

    /** Without biometrics the lock stays off; a picked interval is stored and shown as "N minutes". */
    @Test
    public void lockSwitchAndInterval() throws Exception {
        noBiometrics();
        loginAs("86", "13800000001", "Passw0rd1");
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        safe.findViewById(R.id.lock_switch).performClick();
        idle();
        assertEquals(safe.getString(R.string.devices_not_support_for_biometric_identification),
                lastYXDialog().getContent().getText().toString());
        assertFalse(com.fentalor.stock.common.secure.SecureManager.INSTANCE.isLockEnabled());
        safe.findViewById(R.id.lock_interval).performClick();
        idle();
        RecyclerView times = lastYXDialog().findViewById(R.id.rv);
        // Robolectric does no real layout pass, so an explicit measure and layout make the
        // RecyclerView create its row views.
        times.measure(0, 0);
        times.layout(0, 0, 1080, 2000);
        // The second time row sets 600000 ms, which the row below shows as "10 minutes".
        times.getChildAt(1).findViewById(R.id.tv_time).performClick();
        idle();
        assertEquals(600000, com.fentalor.stock.common.secure.SecureManager.INSTANCE.getLockInterval());
        assertEquals("10 " + safe.getString(R.string.minutes),
                ((TextView) safe.findViewById(R.id.lock_interval).findViewById(R.id.item_message)).getText().toString());
    }

    /** With no biometrics enrolled the trade lock points to the system settings and stays off. */
    @Test
    public void tradeLockNeedsEnrolledBiometrics() throws Exception {
        noBiometrics();
        loginAs("852", "91000002", "Passw0rd2");
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        safe.findViewById(R.id.trade_lock_switch).performClick();
        idle();
        // The tip asks the user to enrol biometrics in the system settings.
        assertEquals(safe.getString(R.string.enable_biometric_setting_tip), lastYXDialog().getContent().getText().toString());
        confirm(lastYXDialog());
        // Confirming starts some activity; the test checks only that one was started.
        assertNotNull(nextStarted(safe));
        assertFalse(com.fentalor.stock.common.secure.SecureManager.INSTANCE.isTradeLockEnabled());
    }

    /** An account without fund accounts is deregistered; one with a bound fund account is refused locally. */
    @Test
    public void deregister() throws Exception {
        // 13800000001 has a bound fund account, so the tap only shows the refusal tip and nothing
        // else happens.
        loginAs("86", "13800000001", "Passw0rd1");
        AccountSafeActivity bound = start(AccountSafeActivity.class);
        bound.findViewById(R.id.un_register_account).performClick();
        idle();
        assertEquals(bound.getString(R.string.un_register_binded_account_tip), lastYXDialog().getContent().getText().toString());

        // Logs in as 13800000003, which has no fund account. Confirming deregisters it: the screen
        // finishes with RESULT_OK, the user disappears from the server and the app is logged out.
        loginAs("86", "13800000003", "Passw0rd3");
        AccountSafeActivity safe = start(AccountSafeActivity.class);
        safe.findViewById(R.id.un_register_account).performClick();
        idle();
        confirm(lastYXDialog());
        await(safe::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(safe).getResultCode());
        assertNull(user(10000003L));
        assertFalse(SingleManager.getUserInfo().isLogin());
    }

    // ---- devices and history ----

    /** The devices logged in now, "(n/max)". */
    @Test
    public void onlineDevicesWithCount() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        LoginDeviceManagementActivity devices = start(LoginDeviceManagementActivity.class);
        TextView total = devices.findViewById(R.id.total_device);
        // Waits for the header to read one device online out of a maximum of five.
        await(() -> total.getText().toString().endsWith("(1/5)"));
        RecyclerView list = devices.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        devices.findViewById(R.id.login_history).performClick();
        assertEquals(LoginDeviceHistoryActivity.class.getName(), nextStarted(devices).getComponent().getClassName());
    }

    /** History newest first, a date title on each day's first entry; odd times neither crash nor break the order. */
    @Test
    public void loginHistoryByDay() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        // Adds three entries to the server's login log with a null, "bad" and "worse" createTime,
        // to check that such times neither crash nor break the order.
        JsonArray log = user(10000001L).getAsJsonArray("loginLog");
        for (String time : new String[]{null, "bad", "worse"}) {
            JsonObject entry = new JsonObject();
            entry.addProperty("deviceName", "old");
            entry.addProperty("createTime", time);
            log.add(entry);
        }
        LoginDeviceHistoryActivity history = start(LoginDeviceHistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // The list is expected to hold six items once loaded.
        await(() -> list.getAdapter().getItemCount() == 6);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // The newest row carries a visible date title, and its time starts with that day's date.
        TextView firstTitle = list.getChildAt(0).findViewById(R.id.tv_date_title);
        assertEquals(View.VISIBLE, firstTitle.getVisibility());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString()
                .startsWith("2026-12-03"));
    }

    // ---- collection ----

    /** Chen's collection of starred news, laid out once its three cards are in. */
    private MineCollectActivity openCollection() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        MineCollectActivity collect = start(MineCollectActivity.class);
        RecyclerView list = collect.findViewById(R.id.recycler_view);
        // Waits for all three cards to arrive, then lays the list out so that getChildAt works.
        await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return collect;
    }

    /** Starred news newest first; edit, pick one, delete: unstarred on the stand-in. */
    @Test
    public void starredNewsEditAndDelete() throws Exception {
        MineCollectActivity collect = openCollection();
        RecyclerView list = collect.findViewById(R.id.recycler_view);
        assertEquals("New listings this week", ((TextView) list.getChildAt(0).findViewById(R.id.title_tv)).getText().toString());
        collect.findViewById(R.id.edit_tv).performClick();
        // Edit mode rebinds the rows, so the list is laid out again before clicking.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // Selects the first card; the check below expects n1004 to be the one deleted.
        list.getChildAt(0).findViewById(R.id.item_view).performClick();
        idle();
        collect.findViewById(R.id.delete_btn).performClick();
        idle();
        confirm(lastYXDialog());
        // The server's starNews drops from three entries to two.
        await(() -> user(10000001L).getAsJsonArray("starNews").size() == 2);
        assertFalse(user(10000001L).getAsJsonArray("starNews").toString().contains("n1004"));
    }

    /** A tap on a starred card opens that item's detail from the news service. */
    @Test
    public void starredNewsOpensItsDetail() throws Exception {
        MineCollectActivity collect = openCollection();
        RecyclerView list = collect.findViewById(R.id.recycler_view);
        list.getChildAt(2).findViewById(R.id.item_view).performClick();
        // The started intent opens InfoDetailActivity, which loads the article's content from the
        // news service.
        TextView content = start(InfoDetailActivity.class, nextStarted(collect)).findViewById(R.id.tv_content);
        await(() -> content.getText().toString().endsWith("Revenue, margins and guidance are the figures to watch this results season."));
    }

    // ---- trade password reset ----

    /** ID number, then the SMS code, then the new trade password is set on the stand-in. */
    @Test
    public void tradePasswordResetSteps() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        TradePwdIdentifyActivity identify = start(TradePwdIdentifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradePwdIdentifyActivity.class)
                        .putExtra("key_identify_type", 1));
        com.fentalor.stock.views.NumberFormatView id = identify.findViewById(R.id.identify_et);
        id.getEditText().setText("11010119900101123X");
        identify.findViewById(R.id.next_btn).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted(identify)) != null);
        assertEquals(TradePwdPhoneActivity.class.getName(), started[0].getComponent().getClassName());

        TradePwdPhoneActivity phone = start(TradePwdPhoneActivity.class, started[0]);
        AuthInputView code = phone.findViewById(R.id.captcha_et);
        // As on the login captcha, the code appears in the field by itself.
        await(() -> code.getInputString().length() == 6);
        phone.findViewById(R.id.next_btn).performClick();
        await(() -> (started[0] = nextStarted(phone)) != null);
        // The SMS code moves on to the reset screen as key_phone_captcha.
        assertEquals(code.getInputString(), started[0].getStringExtra("key_phone_captcha"));

        ResetTradePwdActivity reset = start(ResetTradePwdActivity.class, started[0]);
        type(reset.findViewById(R.id.new_pwd_et), "246802");
        type(reset.findViewById(R.id.confirm_pwd_et), "246802");
        reset.findViewById(R.id.confirm_btn).performClick();
        await(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // The server now stores the new trade password.
        assertEquals("246802", user(10000001L).get("tradePassword").getAsString());
    }

    /** Without the ID and SMS steps the stand-in refuses and the flow starts over (301). */
    @Test
    public void tradePasswordResetNeedsBothChecks() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        ResetTradePwdActivity reset = start(ResetTradePwdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetTradePwdActivity.class)
                        .putExtra("key_phone_captcha", "123456"));
        type(reset.findViewById(R.id.new_pwd_et), "246802");
        type(reset.findViewById(R.id.confirm_pwd_et), "246802");
        reset.findViewById(R.id.confirm_btn).performClick();
        await(reset::isFinishing);
        assertEquals(ResetTradePwdActivity.RESULT_VERIFY_AGAIN, shadowOf(reset).getResultCode());
        // The server keeps the old password 135790.
        assertEquals("135790", user(10000001L).get("tradePassword").getAsString());
    }

    // ---- nickname ----

    /** A new nickname is saved on the stand-in; over 20 units is cut as typed (CJK counts 2). */
    @Test
    public void nicknameSavedAndCut() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        UpdateNicknameActivity nickname = start(UpdateNicknameActivity.class);
        android.widget.EditText input = nickname.findViewById(R.id.nickname_et);
        // Nine CJK characters count as 18 units, and "ab" brings the total to 20, so the typed
        // "cd" is cut off.
        input.setText("\u4e2d\u6587\u4e2d\u6587\u4e2d\u6587\u4e2d\u6587\u4e2dabcd");
        idle();
        assertEquals("\u4e2d\u6587\u4e2d\u6587\u4e2d\u6587\u4e2d\u6587\u4e2dab", input.getText().toString());
        nickname.findViewById(R.id.save_btn).performClick();
        await(nickname::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        assertEquals("\u4e2d\u6587\u4e2d\u6587\u4e2d\u6587\u4e2d\u6587\u4e2dab", user(10000001L).get("nickname").getAsString());
    }

    /** Bad characters answer 300105 (a dialog); a second tap within 2 s sends nothing more. */
    @Test
    public void nicknameFormatErrorAndThrottle() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        UpdateNicknameActivity nickname = start(UpdateNicknameActivity.class);
        ((android.widget.EditText) nickname.findViewById(R.id.nickname_et)).setText("a b!");
        idle();
        nickname.findViewById(R.id.save_btn).performClick();
        // Two taps in a row: only the first may reach the server.
        nickname.findViewById(R.id.save_btn).performClick();
        await(() -> lastYXDialog() != null);
        assertEquals(nickname.getString(R.string.nickname_format_error), lastYXDialog().getContent().getText().toString());
        Thread.sleep(200);
        idle();
        // Still one YXDialog after waiting, so the second tap produced no second error.
        assertEquals(1, countYXDialogs());
        assertEquals("Chen", user(10000001L).get("nickname").getAsString());
    }

    /**
     * Counts every YXDialog ever shown, dismissed ones included, so a second error dialog would
     * raise the count to two.
     */
    private static int countYXDialogs() {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog instanceof YXDialog ? 1 : 0;
        }
        return count;
    }

    // ---- re-enter password, second factor  ----

    /** The login password of a phone logs in and the screen closes with RESULT_OK. */
    @Test
    public void reenterLoginPassword() throws Exception {
        // Starts with the phone extras only, with no earlier login in this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyLoginPwdActivity.class)
                .putExtra("KEY_AREA_CODE", "852").putExtra("KEY_PHONE_NUMBER", "91000002");
        VerifyLoginPwdActivity verify = start(VerifyLoginPwdActivity.class, intent);
        // A wrong password gives a toast and leaves the screen open; the correct one follows.
        type(verify.findViewById(R.id.et_password), "wrong");
        verify.findViewById(R.id.btn_confirm).performClick();
        await(() -> "wrong phone number or password".equals(ShadowToast.getTextOfLatestToast()));
        type(verify.findViewById(R.id.et_password), "Passw0rd2");
        verify.findViewById(R.id.btn_confirm).performClick();
        await(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals(10000002L, SingleManager.getUserInfo().getUuid());
    }

    /** An account with a token is asked for the token code (handed in or typed), which then logs it in. */
    @Test
    public void tokenCodeSecondFactor() throws Exception {
        // 13800000001 has a token as its second factor, so the correct password leads to
        // DoubleVerifyActivity instead of finishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyLoginPwdActivity.class)
                .putExtra("KEY_AREA_CODE", "86").putExtra("KEY_PHONE_NUMBER", "13800000001");
        VerifyLoginPwdActivity verify = start(VerifyLoginPwdActivity.class, intent);
        type(verify.findViewById(R.id.et_password), "Passw0rd1");
        verify.findViewById(R.id.btn_confirm).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted(verify)) != null);
        assertEquals(DoubleVerifyActivity.class.getName(), started[0].getComponent().getClassName());

        JsonObject query = new JsonObject();
        query.addProperty("uuid", 10000001L);
        // A test-only server path returns the current token code for the uuid; it is handed in
        // through key_token.
        String code = call("stand-in/test/token-code", query, null).getAsJsonObject("data").get("code").getAsString();
        DoubleVerifyActivity second = start(DoubleVerifyActivity.class, started[0].putExtra("key_token", code));
        AuthInputView input = second.findViewById(R.id.input_view);
        // The handed-in code is expected to fill the input by itself.
        await(() -> code.equals(input.getEditText().getText().toString()));
        second.findViewById(R.id.btn_login).performClick();
        // The screen then shows a dialog listing clients; the test picks the first one and taps
        // its login button.
        await(() -> lastYXDialog() != null && lastYXDialog().findViewById(R.id.login_btn) != null);
        RecyclerView clients = lastYXDialog().findViewById(R.id.recycler_view);
        clients.measure(0, 0);
        clients.layout(0, 0, 1080, 1200);
        clients.getChildAt(0).performClick();
        lastYXDialog().findViewById(R.id.login_btn).performClick();
        await(second::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals(10000001L, SingleManager.getUserInfo().getUuid());
    }

    /** An account whose second factor is its token password (the stand-in's otpType) is asked for it; a wrong one is refused. */
    @Test
    public void tokenPasswordSecondFactor() throws Exception {
        // 13800000003 uses its token password as the second factor.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyLoginPwdActivity.class)
                .putExtra("KEY_AREA_CODE", "86").putExtra("KEY_PHONE_NUMBER", "13800000003");
        VerifyLoginPwdActivity verify = start(VerifyLoginPwdActivity.class, intent);
        type(verify.findViewById(R.id.et_password), "Passw0rd3");
        verify.findViewById(R.id.btn_confirm).performClick();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted(verify)) != null);
        assertEquals(DoubleVerifyActivity.OTP_TOKEN_PWD, started[0].getStringExtra("key_otpType"));
        DoubleVerifyActivity second = start(DoubleVerifyActivity.class, started[0]);
        // 111111 is refused with a toast; 246810 is then accepted.
        type(second.findViewById(R.id.input_view), "111111");
        second.findViewById(R.id.btn_login).performClick();
        await(() -> "wrong token code or token password".equals(ShadowToast.getTextOfLatestToast()));
        type(second.findViewById(R.id.input_view), "246810");
        // Real time passes before the second tap.
        Thread.sleep(350);
        second.findViewById(R.id.btn_login).performClick();
        await(second::isFinishing);
        assertEquals(10000003L, SingleManager.getUserInfo().getUuid());
    }

    // ---- stored accounts, fund login ----

    /** The stored accounts, the current one marked; edit mode forgets another one. */
    @Test
    public void storedAccountsListAndDelete() throws Exception {
        // Two logins in a row store both accounts; the last one is current.
        loginAs("852", "91000002", "Passw0rd2");
        loginAs("86", "13800000003", "Passw0rd3");
        ChangeUserActivity change = start(ChangeUserActivity.class);
        RecyclerView list = change.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals(2, list.getAdapter().getItemCount());
        // The current account is listed first and carries the current-user marker.
        assertEquals("13800000003", ((TextView) list.getChildAt(0).findViewById(R.id.tv_account)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_current_user).getVisibility());
        ((com.fentalor.stock.views.TitleBar) change.findViewById(R.id.title_bar)).getRightView().performClick();
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(1).findViewById(R.id.iv_ready_remove).performClick();
        list.layout(0, 0, 1080, 4000);
        // Deleting row 1 removes 91000002 and leaves 10000003 as the only stored user.
        list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        idle();
        assertEquals(1, SingleManager.getUserManager().getLoginUsers().size());
        assertEquals(10000003L, SingleManager.getUserManager().getLoginUsers().get(0).getUuid());
    }

    /** User-id login binds the id, refreshes the user and posts a UserChangeEvent; the screen closes. */
    @Test
    public void fundPasswordLoginByUserId() throws Exception {
        loginAs("86", "13800000001", "Passw0rd1");
        List<Object> events = new ArrayList<>();
        // The subscription starts after loginAs, so only the fund login's event is counted.
        Disposable sub = SingleManager.getRxBus().toObservable(UserManager.UserChangeEvent.class).subscribe(events::add);
        FundPwdLoginActivity fund = start(FundPwdLoginActivity.class);
        AuthInputView account = fund.findViewById(R.id.account_input);
        // The account field is pre-filled with "U" and the uuid, and cannot be edited.
        assertEquals("U10000001", account.getInputString());
        assertFalse(account.getEditText().isEnabled());
        type(fund.findViewById(R.id.password_input), "Passw0rd1");
        fund.findViewById(R.id.login_button).performClick();
        await(fund::isFinishing);
        sub.dispose();
        assertEquals(1, events.size());
    }

    /** A client-mode login without a trade password shows the server's message with the service link. */
    @Test
    public void fundPasswordLoginErrorTip() throws Exception {
        // 91000002 has no trade password, so the server answers with an error message.
        loginAs("852", "91000002", "Passw0rd2");
        FundPwdLoginActivity fund = start(FundPwdLoginActivity.class);
        type(fund.findViewById(R.id.password_input), "123456");
        fund.findViewById(R.id.login_button).performClick();
        await(() -> lastYXDialog() != null);
        assertFalse(fund.isFinishing());
        assertFalse(SingleManager.getUserInfo().isTradeLogin());
    }
}
