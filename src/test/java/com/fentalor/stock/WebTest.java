/*
 * Robolectric tests of the app's web screens, its JavaScript bridge and the web-related helpers,
 * run against a local StandInServer started once for the class. The server's URL goes into a
 * system property read by DomainManager, so every page URL built with HttpDomainPath and every API
 * call reaches that server. The RecordingWebView shadow keeps each script a WebView evaluates;
 * Page.call invokes the bridge object directly and idles the main looper, and Page.answer waits
 * for the next recorded script and parses the JSON passed to the page's callback. Login goes
 * straight to the server's login endpoints and UserUtil, so the user held in SingleManager carries
 * through the rest of a test. waitFor polls conditions that depend on background network work.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.fentalor.stock.base.PdfActivity;
import com.fentalor.stock.module.debug.DebugWebViewActivity;
import com.fentalor.stock.module.share.base.ShareSnapshotDialogFragment;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.module.user.BindPhoneActivity;
import com.fentalor.stock.module.user.MessageCenterActivity;
import com.fentalor.stock.module.user.UsQuoteStatementActivity;
import com.fentalor.stock.module.web.CommonWebViewActivity;
import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.views.AuthInputView;
import com.fentalor.stock.views.PhoneInputView;
import com.fentalor.stock.utils.UserUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.yx.basic.DomainManager;
import com.yx.basic.common.HttpDomainPath;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.webview.YXWebView;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.basic.utils.cos.CosManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import badge.MessageBadgeManager;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web pages against the stand-in. A WebView
 * runs no JavaScript here, so each test calls the page's bridge (YXJSBridge.postMessage) as the page
 * would and reads the answer the page's callback was given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.RecordingWebView.class)
public class WebTest {

    /** Keeps every script a WebView is asked to run (the page's callbacks), in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per shadowed WebView, in call order; Page keeps its own read index into it to
         * tell new answers from old ones.
         */
        final List<String> scripts = new ArrayList<>();

        /**
         * Records the script and then delegates, so the normal ShadowWebView bookkeeping is
         * unchanged.
         */
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Shared by every test in the class; created in startServer and stopped in stopServer.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the property must be set before any activity is
        // built so that every URL the app builds targets this server. url() ends in a slash, as
        // the helpers append paths like "user/api/login/v1" directly.
        server = new StandInServer().start(0);
        System.setProperty(DomainManager.URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }


    /** A logged-out page asks for the user: login screen first, then the user's JSON. */
    @Test
    public void userLoginGoesThroughLoginThenAnswersUser() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        // While logged out the command does not answer at once; it starts LoginActivity for a
        // result and keeps the page's callback pending.
        page.call("command_user_login", "{}");
        ShadowActivity.IntentForResult login = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

        // Logs in on the server directly instead of through the login screen's UI, then hands the
        // host a RESULT_OK so the pending callback answers with the now-logged-in user.
        login("13800000001", "Passw0rd1");
        shadowOf(page.activity).receiveResult(login.intent, Activity.RESULT_OK, null);
        JsonObject answer = page.answer();
        assertEquals(0, answer.get("code").getAsInt());
        assertEquals("10000001", answer.getAsJsonObject("data").get("uuid").getAsString());
        assertEquals("13800000001", answer.getAsJsonObject("data").get("phoneNumber").getAsString());

        // Once logged in the same command answers at once and starts no other screen.
        page.call("command_user_login", "{}");
        assertEquals("10000001", page.answer().getAsJsonObject("data").get("uuid").getAsString());
        assertNull(shadowOf(page.activity).getNextStartedActivityForResult());
    }

    /** A login screen left without logging in is reported to the page as a failure. */
    @Test
    public void loginLeftWithoutLoginIsAnError() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_user_login", "{}");
        ShadowActivity.IntentForResult login = shadowOf(page.activity).getNextStartedActivityForResult();
        // A cancelled result makes the pending callback answer with an error instead of the user.
        shadowOf(page.activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals("user login failed!", page.error());
    }

    /** Refresh token (own id only), bind phone, logout. */
    @Test
    public void refreshTokenBindPhoneAndLogout() throws Exception {
        login("13800000001", "Passw0rd1");
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        String oldToken = SingleManager.getUserInfo().getToken();

        // A userId that is not the logged-in user's id is refused; the matching id with the
        // current token gets a new token that is also stored in SingleManager.
        page.call("command_refresh_user_token", "{\"userId\":\"999\",\"userToken\":\"x\"}");
        assertEquals("userId不正确!", page.error());

        page.call("command_refresh_user_token", "{\"userId\":\"10000001\",\"userToken\":\"" + oldToken + "\"}");
        JsonObject refreshed = page.answer().getAsJsonObject("data");
        assertEquals("10000001", refreshed.get("uuid").getAsString());
        assertFalse(oldToken.equals(SingleManager.getUserInfo().getToken()));
        assertEquals(SingleManager.getUserInfo().getToken(), refreshed.get("token").getAsString());

        page.call("command_bind_mobile_phone", "{}");
        assertEquals("13800000001", page.answer().getAsJsonObject("data").get("phoneNumber").getAsString());

        // After logout the bind-phone command fails, because it needs a logged-in user.
        page.call("command_logout_user_account", "{}");
        assertEquals("success", page.answer().get("data").getAsString());
        assertFalse(SingleManager.getUserInfo().isLogin());

        page.call("command_bind_mobile_phone", "{}");
        assertEquals("用户未登录，不能绑定手机号！", page.error());
    }

    /**
     * The US quote statement screen shows the stand-in's statement page; Confirm records
     * it on the user, so bit 0x2 outlives the refreshed user info, and the caller hears RESULT_OK.
     */
    @Test
    public void usQuoteStatementConfirmAndRefuse() throws Exception {
        login("13800000001", "Passw0rd1");
        Page host = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        List<Integer> results = new ArrayList<>();
        // The callback runs only when the host receives the result, which Robolectric does not
        // deliver by itself, so the test forwards the statement screen's result code by hand
        // below.
        UsQuoteStatementActivity.startForResult(host.activity, (a, request, result, data) -> results.add(result));
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        // Builds the statement screen from the intent the host started, with PAGE resolved to a
        // full server URL.
        Page page = new Page(Robolectric.buildActivity(UsQuoteStatementActivity.class, started.intent).setup().get(),
                HttpDomainPath.buildWebUrl(UsQuoteStatementActivity.PAGE));
        assertEquals(page.url, shadowOf(page.webView).getLastLoadedUrl());
        // The served page must contain the bridge command, so the real page is able to call back
        // into the app.
        assertTrue(get(page.url).contains("command_confirm_us_quote_statement"));
        sign(page, "confirm");
        assertEquals("success", page.answer().get("data").getAsString());
        // Finishing happens after work off the main thread, so the test polls for it.
        waitFor(() -> page.activity.isFinishing());
        assertEquals(0x2, SingleManager.getUserInfo().getExtendStatus() & 0x2);
        shadowOf(host.activity).receiveResult(started.intent, shadowOf(page.activity).getResultCode(), null);
        assertEquals(Arrays.asList(Activity.RESULT_OK), results);

        Page refused = open(UsQuoteStatementActivity.class, UsQuoteStatementActivity.PAGE);
        sign(refused, "refuse");
        // After a refusal extendStatus is exactly 0x400, so the 0x2 bit recorded by the confirm
        // above no longer shows.
        assertEquals(0x400, SingleManager.getUserInfo().getExtendStatus());
        assertTrue(refused.activity.isFinishing());
    }

    /** The statement page's button: records the answer with the page's token cookie, then tells the app. */
    private static void sign(Page page, String status) throws Exception {
        // Pulls the x-token value out of the cookie header, e.g. "a=1; x-token=abc; b=2" gives
        // "abc"; a header without x-token leaves the whole string unchanged.
        String token = CookieManager.getInstance().getCookie(page.url).replaceAll(".*x-token=([^;]*).*", "$1");
        // The answer is recorded on the server before the bridge call, so the user info the app
        // refreshes afterwards already carries it.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "user/api/us-quote-statement/v1").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"status\":\"" + status + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(0, JsonParser.parseString(read(connection)).getAsJsonObject().get("code").getAsInt());
        page.call("command_confirm_us_quote_statement", "{\"status\":\"" + status + "\"}");
    }

    /** The user's cookies go to pages of the app's own domains only. */
    @Test
    public void userCookiesOnlyForOwnPages() throws Exception {
        login("13800000001", "Passw0rd1");
        Page own = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        // The own-domain page gets an x-token cookie equal to the current user token.
        assertTrue(CookieManager.getInstance().getCookie(own.url).contains("x-token=" + SingleManager.getUserInfo().getToken()));
        String other = own.url.replace("127.0.0.1", "localhost");
        Robolectric.buildActivity(CommonWebViewActivity.class, new Intent(own.activity, CommonWebViewActivity.class)
                .putExtra("key_url", other)).setup();
        assertNull(CookieManager.getInstance().getCookie(other));
    }

    /** A user without a phone binds one (SMS code, bind call) and the page gets the user with it. */
    @Test
    public void bindPhoneFromPage() throws Exception {
        // The leading "C" makes the login helper log in by client ID; this user has no phone, so
        // the bind command starts BindPhoneActivity for a result.
        login("C40001", "Passw0rd4");
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_bind_mobile_phone", "{}");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started.intent).setup().get();
        ((PhoneInputView) bind.findViewById(R.id.et_phone_number)).getEditText().setText("13800000004");
        bind.findViewById(R.id.send_tv).performClick();
        AuthInputView code = bind.findViewById(R.id.captcha_et);
        // The send click must lead to a six-character code appearing in the captcha field; the
        // test waits for it before binding.
        waitFor(() -> code.getInputString().length() == 6);
        bind.findViewById(R.id.btn_bind).performClick();
        waitFor(bind::isFinishing);
        // The bind screen's result is forwarded by hand, after which the pending callback answers
        // with the user and the new phone number.
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(bind).getResultCode(), null);
        assertEquals("13800000004", page.answer().getAsJsonObject("data").get("phoneNumber").getAsString());
    }

    /** Contact service shows the contact notice and answers success. */
    @Test
    public void contactServiceShowsNotice() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_contact_service", "{}");
        assertEquals("success", page.answer().get("data").getAsString());
        // The notice is shown as a dialog alongside the success answer.
        assertNotNull(ShadowDialog.getLatestDialog());
    }


    /** A trade-password check from the page: the 2FA grid, the stand-in checks it. */
    @Test
    public void tradePasswordCheckFromPage() throws Exception {
        login("13800000001", "Passw0rd1");
        // This account has a trade password, so the command goes straight to the password grid.
        assertTrue(SingleManager.getUserInfo().isTradePassword());
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_trade_login", "{\"needToken\":false}");
        // Types into the grid of the dialog the command opened; the server checks the password.
        enterGridPassword("135790");
        assertEquals("success", page.answer().get("data").getAsString());
        assertTrue(SingleManager.getUserInfo().isTradeLogin());
    }

    /** A wrong trade password answers the stand-in's code 600003. */
    @Test
    public void wrongTradePasswordAnswersItsCode() throws Exception {
        login("13800000001", "Passw0rd1");
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_trade_login", "{\"needToken\":false}");
        enterGridPassword("000000");
        JsonObject answer = page.answer();
        // The server's error code is passed through to the page unchanged.
        assertEquals(600003, answer.get("code").getAsInt());
    }

    /** A page that needs the trade token gets it for the right trade password, an error for a wrong one. */
    @Test
    public void tradeTokenFromPage() throws Exception {
        login("13800000001", "Passw0rd1");
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        // With needToken the command asks the server for a trade token: the wrong password gives
        // 600003, the right one a token starting "tt_".
        page.call("command_trade_login", "{\"needToken\":true}");
        enterGridPassword("000000");
        assertEquals(600003, page.answer().get("code").getAsInt());
        page.call("command_trade_login", "{\"needToken\":true}");
        enterGridPassword("135790");
        assertTrue(page.answer().getAsJsonObject("data").get("token").getAsString().startsWith("tt_"));
    }

    /** A user without a trade password is first asked to set one. */
    @Test
    public void noTradePasswordAsksToSetOne() throws Exception {
        // An 8-digit phone makes the login helper use area code "852"; this account has no trade
        // password, so a dialog offering to set one opens instead of the grid.
        login("91000002", "Passw0rd2");
        assertFalse(SingleManager.getUserInfo().isTradePassword());
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_trade_login", "{\"needToken\":true}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }


    /** The link popup copies the short link; "more" shares the text through a chooser. */
    @Test
    public void sharePopupCopiesLinkAndMoreSharesText() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        // A freedom share with a shortUrl shows a popup; its "copy link" item copies the shortUrl
        // and closes the popup.
        page.call("command_share", "{\"title\":\"Finance\",\"description\":\"Q3\",\"pageUrl\":\"" + page.url
                + "\",\"shortUrl\":\"" + page.url + "?s=1\",\"shareType\":\"freedom\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewWithTag("copy link").performClick();
        assertFalse(popup.isShowing());
        ClipboardManager cm = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(page.url + "?s=1", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // The "more" share type wraps a send intent in a chooser whose text is the title, a
        // newline, then pageUrl.
        page.call("command_share", "{\"title\":\"Finance\",\"pageUrl\":\"" + page.url + "\",\"shareType\":\"more\"}");
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Finance\n" + page.url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An image shared "freedom" opens the snapshot dialog; cancelling it is told to the page. */
    @Test
    public void sharedImageOpensSnapshotDialog() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        // Base64 image data opens the snapshot dialog, found by its class name as the fragment
        // tag, and stores the decoded image in SingleManager's snapshot tools.
        page.call("command_share", "{\"imageData\":\"" + pngBase64() + "\",\"shareType\":\"freedom\"}");
        ShareSnapshotDialogFragment dialog = (ShareSnapshotDialogFragment) page.activity.getSupportFragmentManager()
                .findFragmentByTag("ShareSnapshotDialogFragment");
        assertNotNull(dialog);
        assertNotNull(SingleManager.getSnapshotTools().getSnapshot());
        dialog.requireView().findViewById(R.id.tv_cancel).performClick();
        assertEquals(page.activity.getString(R.string.share_cancel), page.error());

        // Image data that is not valid Base64 is answered with an error instead of opening the
        // dialog.
        page.call("command_share", "{\"imageData\":\"not base64!\",\"shareType\":\"freedom\"}");
        assertEquals("base64 decode failed", page.error());
    }

    /**
     * A shared image goes out through the chooser; a page snapshot needs a page with a size
     * (a WebView here measures 0 x 0, so the snapshot is refused).
     */
    @Test
    public void sharedImageGoesThroughChooserAndSnapshotNeedsSize() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_share", "{\"imageData\":\"" + pngBase64() + "\",\"shareType\":\"freedom\"}");
        ShareSnapshotDialogFragment dialog = (ShareSnapshotDialogFragment) page.activity.getSupportFragmentManager()
                .findFragmentByTag("ShareSnapshotDialogFragment");
        // The share button answers the share_success string and starts a chooser whose stream
        // extra is a content Uri rather than a file path.
        dialog.requireView().findViewById(R.id.tv_share).performClick();
        assertEquals(page.activity.getString(R.string.share_success), page.answer().get("data").getAsString());
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        page.call("command_screenshot_share_save", "{}");
        assertEquals(page.activity.getString(R.string.snapshot_fail), page.error());
    }

    /** A picture the page sends is saved to the gallery's pictures folder; a bad one is refused. */
    @Test
    public void savePictureWritesFile() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        ShadowContentResolver resolver = shadowOf(page.activity.getApplicationContext().getContentResolver());
        // Robolectric's content resolver numbers the test's first insert 1.
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Registers the Uri the first insert will get, so the bytes the app writes for the picture
        // land in written.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written);
        page.call("command_save_picture", "{\"pictureData\":\"" + pngBase64() + "\"}");
        assertEquals("success", page.answer().get("data").getAsString());
        // The insert values put the file under the Pictures folder with a display name ending
        // "_web_save.jpg".
        ContentValues saved = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(Environment.DIRECTORY_PICTURES, saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertTrue(saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith("_web_save.jpg") && written.size() > 0);

        // A request without pictureData is answered with the parse error.
        page.call("command_save_picture", "{}");
        assertEquals("json 解析出错", page.error());
    }


    /** Device and utility commands. */
    @Test
    public void deviceAndUtilityCommands() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_copy_to_pasteboard", "{\"content\":\"600000\"}");
        assertEquals("success", page.answer().get("data").getAsString());
        ClipboardManager cm = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("600000", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // An empty content string is refused rather than copied.
        page.call("command_copy_to_pasteboard", "{\"content\":\"\"}");
        assertEquals("content is empty!", page.error());

        page.call("command_open_system_settings", "{}");
        // Each settings command starts a settings screen; the explorer command starts a view
        // intent whose data is the given URL.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
        page.call("command_open_notification", "{}");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(page.activity).getNextStartedActivity().getAction());
        page.call("command_app_open_explorer", "{\"url\":\"" + page.url + "\"}");
        assertEquals(page.url, shadowOf(page.activity).getNextStartedActivity().getDataString());

        // The public IP command answers the value stored under this preferences key.
        SharedPrefsUtils.getTools().saveString("key_public_network_ip", "127.0.0.1");
        page.call("get_public_network_ip", "{}");
        assertEquals("127.0.0.1", page.answer().get("data").getAsString());
        // After answer() the read index equals the script count, so that call produced exactly one
        // script and nothing else was evaluated after it.
        assertEquals(page.read, ((RecordingWebView) Shadow.extract(page.webView)).scripts.size());
        page.call("command_is_support_google_pay", "{}");
        assertFalse(page.answer().getAsJsonObject("data").get("supportGooglePay").getAsBoolean());

        // Commands the app cannot serve here are answered with errors, and an unknown action's
        // error names the action.
        page.call("command_jumio_recognize", "{\"apiSecret\":\"s\",\"apiToken\":\"t\",\"callBackUrl\":\"u\"}");
        assertEquals("ID scan is not available on this device", page.error());
        page.call("command_nfc_recognize_passport", "{}");
        assertEquals("Not support.", page.error());
        page.call("command_no_such_thing", "{}");
        assertEquals("unsupported action: command_no_such_thing", page.error());

        // Closing finishes the screen with RESULT_OK.
        page.call("command_close_webview", "{}");
        assertTrue(page.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page.activity).getResultCode());
    }

    /** Marking all messages read or unread shows or hides the badge dot. */
    @Test
    public void allMessagesReadHidesBadge() throws Exception {
        Page page = open(CommonWebViewActivity.class, "/webapp/market/msg-center.html");
        View icon = new View(page.activity);
        ((ViewGroup) page.activity.findViewById(android.R.id.content)).addView(icon, 40, 40);
        MessageBadgeManager.getInstance().attach(icon);
        // read:false shows the badge dot on attached views; read:true removes it.
        page.call("command_all_msg_read", "{\"read\":false}");
        assertEquals("success", page.answer().get("data").getAsString());
        assertTrue(hasOverlay(icon));
        page.call("command_all_msg_read", "{\"read\":true}");
        assertFalse(hasOverlay(icon));
        MessageBadgeManager.getInstance().detach(icon);
    }

    /** A page log is queued with the device facts and uploaded to the log service. */
    @Test
    public void elkLogIsUploadedWithDeviceFacts() throws Exception {
        // The log endpoint is set to fail with status 500, count 1; the test still expects both
        // entries in the server's list in order, so the first entry must survive the failed
        // upload.
        server.fail("log/api/elk-log/v1", 500, 1);
        Page page = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        page.call("command_upload_elk_log", "{\"log_type\":\"error\",\"log_content\":\"first\"}");
        assertEquals("success", page.answer().get("data").getAsString());
        // Spaces the two logs apart so the first upload attempt happens before the second log is
        // queued.
        Thread.sleep(300);
        page.call("command_upload_elk_log", "{\"log_type\":\"error\",\"log_content\":\"second\"}");
        JsonArray[] logs = new JsonArray[1];
        // The one-element array lets the lambda hand out the last fetched list; only the last two
        // entries are read, so entries left by other tests do not matter.
        waitFor(() -> (logs[0] = elkLogs()).size() >= 2);
        assertEquals("first", logs[0].get(logs[0].size() - 2).getAsJsonObject().get("log_content").getAsString());
        JsonObject last = logs[0].get(logs[0].size() - 1).getAsJsonObject();
        assertEquals("second", last.get("log_content").getAsString());
        // Each uploaded entry carries device facts: an "Android " platform version and the current
        // user's id.
        assertTrue(last.get("platform_version").getAsString().startsWith("Android "));
        assertEquals(String.valueOf(SingleManager.getUserInfo().getXUid()), last.get("uuid").getAsString());
    }


    /** A PDF opens in the bundled viewer, which alone gets file-URL access. */
    @Test
    public void pdfOpensInBundledViewer() throws Exception {
        // The viewer gets the remote PDF URL percent-encoded as its file parameter, and this
        // bundled viewer is given universal access from file URLs.
        String pdf = server.url() + "docs/report.pdf";
        PdfActivity.start(RuntimeEnvironment.getApplication(), "Report", pdf);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        YXWebView webView = activity.findViewById(R.id.web_view);
        String viewer = "file:///android_asset/pdfjs/web/viewer.html?file=" + URLEncoder.encode(pdf, "UTF-8");
        assertEquals(viewer, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // Opening each asset throws if it is missing, which fails the test.
        for (String asset : new String[]{"pdfjs/web/viewer.html", "pdfjs/web/viewer.js", "pdfjs/build/pdf.min.js",
                "pdfjs/build/pdf.worker.min.js", "pdfjs-legacy/web/viewer.html"}) {
            activity.getAssets().open(asset).close();
        }

        // Navigating to an ordinary web page turns both file-URL access settings off.
        activity.shouldOverrideUrlLoading(webView, server.url() + "webapp/market/finance.html");
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
    }

    /** PdfActivity with no URL closes. */
    @Test
    public void pdfWithoutUrlCloses() {
        // An intent without a URL makes the screen finish during setup.
        PdfActivity activity = Robolectric.buildActivity(PdfActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PdfActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }


    /** A file goes up and comes back through the storage with a credential from the stand-in. */
    @Test
    public void uploadAndDownloadThroughStorage() throws Exception {
        login("13800000001", "Passw0rd1");
        Context context = RuntimeEnvironment.getApplication();
        File src = new File(context.getCacheDir(), "statement.txt");
        byte[] bytes = "monthly statement".getBytes(StandardCharsets.UTF_8);
        Files.write(src.toPath(), bytes);
        // Built on the user bucket in POST mode; the credential comes from the server, which
        // requires a login.
        CosManager cos = new CosManager(CosManager.getUserServerBucket(), CosManager.TYPE_POST);

        Transfer up = new Transfer();
        cos.uploadFile(null, "/docs/statement.txt", src.getPath(), null, up);
        CosXmlResult uploaded = up.await();
        // The failure text, if any, is the assertion message, so a failed transfer shows its
        // reason.
        assertNotNull(up.failure.get(), uploaded);
        assertEquals(200, uploaded.httpCode);
        // The returned eTag must match the local file's MD5.
        assertTrue(CosManager.checkMD5(uploaded.eTag, src));

        File dir = new File(context.getFilesDir(), "downloads");
        Transfer down = new Transfer();
        cos.downloadFileWithToken(context, "/docs/statement.txt", dir.getPath(), "statement.txt", down);
        assertNotNull(down.failure.get(), down.await());
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "statement.txt").toPath()));
        // The download is written to a "_temp" file first; after success only the final file
        // remains.
        assertFalse(new File(dir, "statement.txt_temp").exists());
    }

    /** Without a login there is no credential; a missing object fails and leaves no file. */
    @Test
    public void storageRefusesWithoutCredentialAndMissingObject() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File src = new File(context.getCacheDir(), "a.txt");
        Files.write(src.toPath(), new byte[]{1, 2, 3});
        CosManager cos = new CosManager(CosManager.getUserServerBucket(), CosManager.TYPE_POST);
        Transfer up = new Transfer();
        cos.uploadFile(null, "/docs/a.txt", src.getPath(), null, up);
        // With no user the upload fails with "not logged in" and no result.
        assertNull(up.await());
        assertEquals("not logged in", up.failure.get());

        login("13800000001", "Passw0rd1");
        File dir = new File(context.getFilesDir(), "downloads");
        Transfer down = new Transfer();
        cos.downloadFileWithToken(context, "/docs/none.txt", dir.getPath(), "none.txt", down);
        assertNull(down.await());
        // A missing object fails with service status 404 and leaves neither the final file nor the
        // temp file.
        assertEquals(404, down.serviceStatus);
        assertFalse(new File(dir, "none.txt").exists());
        assertFalse(new File(dir, "none.txt_temp").exists());
    }


    /** The message centre opens at once for a user, after the login screen for a guest. */
    @Test
    public void messageCentreBehindLoginGate() throws Exception {
        Page host = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        // For a guest the message centre starts the login screen for a result instead of opening.
        MessageCenterActivity.openMessageCenter(host.activity);
        ShadowActivity.IntentForResult login = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The for-result start is also the next entry in the plain started queue; taking it here
        // leaves that queue empty for the check after the cancel.
        assertEquals(login.intent, shadowOf(host.activity).getNextStartedActivity());
        shadowOf(host.activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // A cancelled login opens nothing.
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        login("13800000001", "Passw0rd1");
        MessageCenterActivity.openMessageCenter(host.activity);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), intent.getComponent().getClassName());
        // For a logged-in user the centre opens at once, with the close button shown and the
        // message-centre page URL.
        assertTrue(intent.getBooleanExtra("key_close_btn_visible", false));
        String url = intent.getStringExtra("key_url");
        assertEquals(HttpDomainPath.buildWebUrl("/webapp/market/msg-center.html"), url);
        assertTrue(get(url).contains("/webapp/market/msg-center.html"));

        ActivityController<MessageCenterActivity> centre = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup();
        YXWebView webView = centre.get().findViewById(R.id.web_view);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, centre.get().findViewById(R.id.iv_close).getVisibility());

        // Every attached view shows the dot after markAllUnread; taking the centre through pause,
        // stop and destroy removes it.
        MessageBadgeManager.getInstance().markAllUnread();
        View icon = new View(host.activity);
        ((ViewGroup) host.activity.findViewById(android.R.id.content)).addView(icon, 40, 40);
        MessageBadgeManager.getInstance().attach(icon);
        assertTrue(hasOverlay(icon));
        centre.pause().stop().destroy();
        assertFalse(hasOverlay(icon));
        MessageBadgeManager.getInstance().detach(icon);
    }


    /** A debug page opens with its title-bar and close-button choices. */
    @Test
    public void debugWebViewKeepsItsChoices() throws Exception {
        Page host = open(CommonWebViewActivity.class, "/webapp/market/finance.html");
        String url = HttpDomainPath.buildWebUrl("/webapp/market/capital-flow.html");
        // With false then true as the last two arguments, the title bar is GONE and the close
        // button VISIBLE, as the assertions below check.
        DebugWebViewActivity.start(host.activity, "Flows", url, false, true);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        DebugWebViewActivity debug = Robolectric.buildActivity(DebugWebViewActivity.class, intent).setup().get();
        assertEquals(View.GONE, debug.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, debug.findViewById(R.id.iv_close).getVisibility());
        assertEquals(url, shadowOf((YXWebView) debug.findViewById(R.id.web_view)).getLastLoadedUrl());
        debug.findViewById(R.id.iv_close).performClick();
        assertTrue(debug.isFinishing());
    }

    // ---- helpers ----

    /** A web screen and its page's side of the bridge. */
    static class Page {
        final CommonWebViewActivity activity;
        final YXWebView webView;
        final String url;
        /**
         * Index of the next unread script in the recorded list; call() moves it to the end, so
         * answers from earlier calls are skipped, and answer() advances it by one per answer read.
         */
        private int read;

        Page(CommonWebViewActivity activity, String url) {
            this.activity = activity;
            this.webView = activity.findViewById(R.id.web_view);
            this.url = url;
        }

        /** Calls the bridge as the page's script would. */
        void call(String action, String json) {
            // Taken before posting so answers produced during postMessage or the idle below fall
            // at or after this index.
            read = ((RecordingWebView) Shadow.extract(webView)).scripts.size();
            // The bridge object the WebView exposes to page scripts under BRIDGE_NAME.
            YXWebView.Bridge bridge = (YXWebView.Bridge) shadowOf(webView).getJavascriptInterface(YXWebView.BRIDGE_NAME);
            bridge.postMessage(action, json);
            // Runs main-thread work the bridge posted, so answers given without network work are
            // recorded before call() returns.
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The next answer the page's callback gets. */
        JsonObject answer() throws InterruptedException {
            List<String> scripts = ((RecordingWebView) Shadow.extract(webView)).scripts;
            // Some answers come after background network work, so this polls until a new script
            // appears.
            waitFor(() -> scripts.size() > read);
            String script = scripts.get(read++);
            String prefix = YXWebView.CALLBACK_NAME + "(";
            // Takes everything between the last CALLBACK_NAME( and the final character, e.g. a
            // script ending in CALLBACK_NAME({"code":0}) gives {"code":0}.
            String json = script.substring(script.lastIndexOf(prefix) + prefix.length(), script.length() - 1);
            return JsonParser.parseString(json).getAsJsonObject();
        }

        /** The message of the next answer, which must be an error. */
        String error() throws InterruptedException {
            JsonObject answer = answer();
            // An error answer has a nonzero code; on failure the whole answer is the message.
            assertTrue(answer.toString(), answer.get("code").getAsInt() != 0);
            return answer.get("msg").getAsString();
        }
    }

    /**
     * Builds the full server URL from the path, passes it with the path as the title through the
     * key_url and key_title extras, and returns a Page on the screen after setup.
     */
    private static Page open(Class<? extends CommonWebViewActivity> screen, String path) {
        String url = HttpDomainPath.buildWebUrl(path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("key_title", path).putExtra("key_url", url);
        return new Page(Robolectric.buildActivity(screen, intent).setup().get(), url);
    }

    /** Logs in on the stand-in as the login screens would and loads the user's info. */
    private static void login(String phone, String password) throws Exception {
        // Sends the body the login screens would: an ID starting "C" logs in by client ID;
        // otherwise the area code is "852" for an 8-digit phone and "86" for any other, e.g.
        // "91000002" gives 852 and "13800000001" gives 86.
        JsonObject body = new JsonObject();
        boolean client = phone.startsWith("C");
        body.addProperty(client ? "clientId" : "areaCode", client ? phone : phone.length() == 8 ? "852" : "86");
        // Phone and password are sent encrypted, as the server expects.
        body.addProperty("phoneNumber", PasswordEncryptor.encrypt(phone));
        body.addProperty("password", PasswordEncryptor.encrypt(password));
        JsonObject answer = JsonParser.parseString(post(client ? "user/api/login-by-password/v1" : "user/api/login/v1",
                body.toString())).getAsJsonObject();
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
        // Feeds the server's login data to the app's own login flow and waits until its callback
        // reports completion, so SingleManager holds the user before the test continues.
        LoginResponse response = new Gson().fromJson(answer.get("data"), LoginResponse.class);
        AtomicReference<Object> done = new AtomicReference<>();
        UserUtil.loginWithSettingCheck(null, response, done::set);
        waitFor(() -> done.get() != null);
    }

    /**
     * The data array of every log entry the server has received so far.
     */
    private static JsonArray elkLogs() throws Exception {
        return JsonParser.parseString(get(server.url() + "stand-in/test/elk-logs")).getAsJsonObject().getAsJsonArray("data");
    }

    /**
     * Posts JSON and returns the body; a 4xx or 5xx status makes reading throw, since
     * HttpURLConnection throws on getInputStream for error statuses.
     */
    private static String post(String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    private static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /**
     * Reads the whole response and decodes it as UTF-8.
     */
    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /**
     * Sets the full password on every EditText child of the grid in the latest dialog, then idles
     * so the dialog can act on the input.
     */
    private static void enterGridPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup grid = dialog.findViewById(R.id.grid_password_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i) instanceof EditText) {
                ((EditText) grid.getChildAt(i)).setText(password);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pngBase64() {
        // A small 4 x 4 image filled with one colour is enough to give valid PNG data.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP leaves out line breaks, which would break the hand-built JSON strings the image
        // is placed in.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reflects into the view's overlay: climbs to the topmost superclass below Object, reads its
     * mOverlayViewGroup, then that group's mDrawables; true when that list holds any drawable.
     * Reflection failures fail the test.
     */
    private static boolean hasOverlay(View view) {
        try {
            Object overlay = view.getOverlay();
            Class<?> cls = overlay.getClass();
            while (cls.getSuperclass() != Object.class) {
                cls = cls.getSuperclass();
            }
            java.lang.reflect.Field field = cls.getDeclaredField("mOverlayViewGroup");
            field.setAccessible(true);
            Object group = field.get(overlay);
            java.lang.reflect.Field drawables = group.getClass().getDeclaredField("mDrawables");
            drawables.setAccessible(true);
            java.util.List<?> list = (java.util.List<?>) drawables.get(group);
            return list != null && !list.isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * May throw; waitFor treats a throw as the condition not holding yet.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Tries up to 100 times with 50 ms sleeps, about five seconds, idling the main looper each
     * time so callbacks posted from background threads run.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
                // not yet
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("condition not met in time");
    }

    /** A transfer's outcome. */
    static class Transfer implements CosManager.TransferListener {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> failure = new AtomicReference<>();
        volatile CosXmlResult result;
        volatile int serviceStatus;

        @Override
        public void onTransStart() {
        }

        @Override
        public void onTransProgress(long complete, long total) {
        }

        @Override
        public void onTransSuccess(CosXmlResult result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onTransFail(String path, CosXmlClientException clientException, CosXmlServiceException serviceException, String msg) {
            // The failure text is msg when given, else the client exception's message, else the
            // service exception's.
            failure.set(msg != null ? msg : clientException != null ? clientException.getMessage() : serviceException.getMessage());
            // 0 when there is no service exception, otherwise its HTTP status, e.g. 404 for a
            // missing object.
            serviceStatus = serviceException == null ? 0 : serviceException.getStatusCode();
            done.countDown();
        }

        /**
         * Fails the test if neither callback comes within 10 seconds; returns null when the
         * transfer failed.
         */
        CosXmlResult await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return result;
        }
    }
}
