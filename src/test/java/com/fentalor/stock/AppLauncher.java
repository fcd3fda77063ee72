/*
 * Runs the app under Robolectric from main. It first makes sure something answers at the backend
 * address, then runs the single start method through JUnitCore and exits with its status. start
 * resolves the screen and builds its Intent from system properties, drives the main looper for
 * about four seconds, and draws the decor view into a PNG.
 */
package com.fentalor.stock;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.fentalor.stock.base.HKApplication;

import org.robolectric.RuntimeEnvironment;


import standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (not a test: surefire runs only *Test classes). The Application
 * comes from the manifest; the screen is the launcher activity, or -Dscreen=class with
 * -Dextras=key=value,... and a route -Ddata=uri. It runs the screen for a while and writes
 * target/screenshots/<screen>.png. When no backend answers at the configured URL, it starts the
 * stand-in server there first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HKApplication.class)
public class AppLauncher {

    public static void main(String[] args) throws IOException {
        // Before the app starts, so its start-up calls reach a backend.
        String url = System.getProperty("stock.server.url", "");
        // With stock.server.url unset, it probes localhost on StandInServer.settingsPort().
        startStandInIfNoneAnswers(url.isEmpty() ? URI.create("http://127.0.0.1:" + StandInServer.settingsPort() + "/") : URI.create(url));
        // Running the class through JUnitCore lets RobolectricTestRunner build the Android
        // environment and the HKApplication named in @Config.
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        // Exit status 0 on success, 1 on any failure. System.exit ends the JVM even if a
        // StandInServer was started.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", "");
        Intent intent;
        if (screen.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
            // Takes the first activity that answers MAIN/LAUNCHER for this package; an empty
            // result throws.
            screen = found.get(0).activityInfo.name;
        }
        // -Dscreen must be a fully qualified class name for Class.forName.
        intent = new Intent(context, Class.forName(screen));
        if (!System.getProperty("data", "").isEmpty()) {
            intent.setData(android.net.Uri.parse(System.getProperty("data")));
        }
        // For example "code=00700,market=hk" gives two string extras. "a=b=c" splits at the first
        // '=' into key a and value "b=c". Pieces with no '=', or starting with '=', are skipped,
        // and so is the single empty piece from an unset property. Values cannot contain commas.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(screen);
        // setup() takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Forty rounds, each a real 100 ms sleep and 100 ms of looper time. Background threads get
        // wall time to post results, and main-thread work scheduled up to about 4 s runs.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // Named by the activity's simple class name, relative to the working directory.
        File out = new File("target/screenshots/" + cls.getSimpleName() + ".png");
        writeScreenshot(activity.getWindow().getDecorView(), out);
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Tries a TCP connect with a 500 ms timeout. A refusal or a timeout starts StandInServer on
     * the same port; the host only matters for the probe.
     */
    static void startStandInIfNoneAnswers(URI backend) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(backend.getHost(), backend.getPort()), 500);
        } catch (IOException none) {
            StandInServer server = new StandInServer().start(backend.getPort());
            System.out.println("Started the stand-in server on " + server.url());
        }
    }

    static void writeScreenshot(View view, File out) throws Exception {
        out.getParentFile().mkdirs();
        // A last layout pass, so lists filled since the last frame show their rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        // Lays the tree out at its current size so the measure pass above takes effect before
        // drawing.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        // Bitmap.createBitmap throws for a zero width or height, so each side is kept at 1 or
        // more.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality argument has no effect.
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
