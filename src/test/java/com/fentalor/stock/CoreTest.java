/*
 * Starts one StandInServer for the whole class and points DomainManager.URL_PROPERTY at it, so the
 * application's requests go there. The tests then check four things: that the application from the
 * manifest finishes onCreate, that intents route MainActivity to its tabs, that a guest identity
 * is stored, and that the SharedPreferences-backed caches and ClickThrottle behave as described.
 * The helper started polls until MainActivity has picked a tab, idling the main looper so
 * callbacks posted from background work get delivered. ClickThrottle's interval is static, so its
 * test sets it back when done.
 */
package com.fentalor.stock;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.fentalor.stock.base.HKApplication;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.model.storage.sharedpreferences.NewsCache;
import com.fentalor.stock.model.storage.sharedpreferences.SettingsStorage;
import com.fentalor.stock.utils.ClickThrottle;

import com.fentalor.stock.views.YxRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yx.basic.DomainManager;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.SharedPrefsUtils;

import config.HkFeatureStrategy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static StandInServer server;

    /** Before the app is created, so its start-up calls reach the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        // start(0) binds any free port; url() then gives the address that includes the chosen
        // port.
        server = new StandInServer().start(0);
        // Setting this property is what routes the application's start-up requests to the server,
        // so it has to happen before the application is created.
        System.setProperty(DomainManager.URL_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * HKApplication from the manifest runs onCreate to the end (feature strategy, refresh
     * header default, env-switch hook last) and MainActivity shows its tab bar.
     */
    @Test
    public void appStartsOnMainActivityTabs() throws Exception {
        // Robolectric builds the application class declared in the manifest, so this checks the
        // manifest's choice, not a test-made object.
        assertTrue(RuntimeEnvironment.getApplication() instanceof HKApplication);
        assertTrue(SingleManager.getFeatureStrategy() instanceof HkFeatureStrategy);
        assertTrue(GlobalSettingManager.onSwitchEnv != null);
        MainActivity activity = started(new Intent());
        // A bare SmartRefreshLayout with no header set of its own, added to the activity's content
        // before its header is read; it must come out as YxRefreshHeader, the default the
        // application installs.
        SmartRefreshLayout refreshLayout = new SmartRefreshLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(refreshLayout);
        assertTrue(refreshLayout.getRefreshHeader() instanceof YxRefreshHeader);
        // With no route data in the intent, the screen opens on the watch-list tab and marks that
        // tab view as selected.
        assertEquals(MainActivity.TAG_OPTSTOCKS, activity.getCurrentTag());
        assertTrue(activity.findViewById(R.id.tab_optstocks).isSelected());
        activity.findViewById(R.id.tab_market).performClick();
        assertEquals(MainActivity.TAG_MARKET, activity.getCurrentTag());
    }

    /** The routes "/main?tag=fund" and "x-goto://main_trade" open their tab. */
    @Test
    public void routesPickTheirTab() throws Exception {
        // Path "/main" with query tag=fund selects a tab by its tag value.
        Intent byTag = new Intent().setData(Uri.parse("fentaLor-goto://app/main?tag=fund"));
        assertEquals(MainActivity.TAG_FUND,
                started(byTag).getCurrentTag());
        // The host alone names the tab here; the URI has no path or query.
        Intent byHost = new Intent().setData(Uri.parse("fentaLor-goto://main_trade"));
        assertEquals(MainActivity.TAG_TRADE,
                started(byHost).getCurrentTag());
    }

    /** MainActivity once its tabs show (after the start-up config fetch of the first start). */
    static MainActivity started(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Up to 100 tries of 100 ms, about 10 s. Each idle runs whatever the start-up fetch posted
        // to the main looper. The activity is returned even if the tag is still null, leaving the
        // failure to the caller's assertion.
        for (int i = 0; i < 100 && activity.getCurrentTag() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** A guest identity is fetched when none is stored, kept, and given to the visitor. */
    @Test
    public void guestIdentityIsStoredWhenNoneIs() throws Exception {
        // The guest uuid is filled in asynchronously after start-up, and 0 means none yet. Polls
        // up to 50 × 100 ms, about 5 s.
        for (int i = 0; i < 50 && SingleManager.getUserInfo().getUuid() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long uuid = SingleManager.getUserInfo().getUuid();
        assertTrue(uuid != 0);
        // The same uuid must also be stored under "key_user_x_uid", the stored copy that a later
        // start reads.
        assertEquals(uuid, SharedPrefsUtils.getTools().getLong("key_user_x_uid", 0));
    }

    /** The news and settings caches keep and return what was saved. */
    @Test
    public void cachesKeepWhatWasSaved() {
        // Nothing saved yet: the flash list reads as null and the language type falls back to 0.
        assertNull(NewsCache.getRecommendFlash(3));
        assertEquals(0, NewsCache.getRecommendLangType());
        NewsCache.saveRecommendFlash(Arrays.asList("a", "b"), 3);
        NewsCache.saveRecommend(Arrays.asList("r"), 2);
        // The saved list comes back as a JSON array string. The second argument works as a key:
        // saved under 3, so reading with 4 gives null.
        assertEquals("[\"a\",\"b\"]", NewsCache.getRecommendFlash(3));
        assertNull(NewsCache.getRecommendFlash(4));
        assertEquals(2, NewsCache.getRecommendLangType());
        // Reading with a default of true proves the false comes from storage and not from the
        // default.
        SettingsStorage.getTools().saveBoolean("key_fill_captcha", false);
        assertFalse(SettingsStorage.getTools().getBoolean("key_fill_captcha", true));
    }

    /** One true per interval, shared by all callers; a rejected call does not move the window. */
    @Test
    public void clickThrottleGivesOneTruePerInterval() throws Exception {
        // Interval 200 ms. The 250 ms sleep makes sure any earlier accepted call is already older
        // than one interval.
        ClickThrottle.setIntervalMs(200);
        Thread.sleep(250);
        assertTrue(ClickThrottle.tryAcquire());
        // Trace: at about 0 ms the call is accepted and the next is refused. At about 120 ms it is
        // still within 200 ms of the accepted call, so refused. At about 240 ms it is accepted,
        // which only holds if the refused call at 120 ms did not restart the window.
        assertFalse(ClickThrottle.tryAcquire());
        Thread.sleep(120);
        assertFalse(ClickThrottle.tryAcquire());
        Thread.sleep(120);
        assertTrue(ClickThrottle.tryAcquire());
        // Set to 500 ms because the interval is static and would otherwise carry into later tests.
        ClickThrottle.setIntervalMs(500);
    }
}
