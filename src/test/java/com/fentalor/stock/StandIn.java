package com.fentalor.stock;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.utils.PasswordEncryptor;
import com.fentalor.stock.utils.UserUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yx.basic.DomainManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.api.user.response.LoginResponse;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.core.Observable;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test steps for the newer area tests: the stand-in server in-process and the app pointed at it,
 * a wait that keeps the main looper turning, a seeded user's login, and posts to the stand-in's test paths.
 */
public final class StandIn {

    public final StandInServer server;

    private StandIn(StandInServer server) {
        this.server = server;
    }

    /** Starts the stand-in on a free port and points every backend domain at it. */
    public static StandIn start() throws Exception {
        StandInServer server = new StandInServer().start(0);
        System.setProperty(DomainManager.URL_PROPERTY, server.url());
        return new StandIn(server);
    }

    public void stop() {
        SingleManager.getUserInfo().clearUserInfo();
        System.clearProperty(DomainManager.URL_PROPERTY);
        server.stop();
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs one of the app's calls and waits for its first answer. */
    public static <T> T call(Observable<T> observable) throws InterruptedException {
        AtomicReference<T> result = new AtomicReference<>();
        observable.subscribe(result::set, e -> { throw new AssertionError(e); });
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Logs a seeded user in (users.json): the login answer is handed to the app's login path as the
     * login screen does (no settings differ), which loads the user info before it answers.
     */
    public void login(String area, String phone, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("areaCode", area);
        body.addProperty("phoneNumber", PasswordEncryptor.encrypt(phone));
        body.addProperty("password", PasswordEncryptor.encrypt(password));
        JsonObject envelope = post("user/api/login/v1", body);
        AtomicReference<Object> done = new AtomicReference<>();
        UserUtil.loginWithSettingCheck(null, new Gson().fromJson(envelope.get("data"), LoginResponse.class), done::set);
        await(() -> done.get() != null);
    }

    /** Seed user 10000001 (trade password 135790, clients C10001/C10002). */
    public void loginChen() throws Exception {
        login("86", "13800000001", "Passw0rd1");
        await(() -> "80001001".equals(SingleManager.getUserInfo().getFundAccount()));
    }

    /** Posts JSON to a path of the stand-in (e.g. its test paths) and returns the envelope. */
    public JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The first list in a view tree (a popup's content, say). */
    public static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list laid out on a 1080-pixel-wide screen. */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }
}
