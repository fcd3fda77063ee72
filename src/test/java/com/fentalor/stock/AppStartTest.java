/*
 * Robolectric tests of app-wide services. They cover how the trade password is stored, refusal of
 * biometric login without hardware, scheme-link routing to MainActivity tabs, language selection,
 * and the environment-switch hook. The tests call process-wide singletons directly and check
 * results through Robolectric shadows of the application and activities.
 */
package com.fentalor.stock;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.utils.SchemeRouter.SchemeNavigator;
import com.yx.basic.common.Global;
import com.yx.basic.model.setting.GlobalSettingManager;
import com.yx.basic.utils.LocalLanguageManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import language.LanguageManager;
import locale.LocaleUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The Application that Robolectric builds from the test config, read once per test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The trade password is kept encrypted at rest and given back; "" wipes it. */
    @Test
    public void secureManagerKeepsTradePasswordEncrypted() {
        SecureManager.INSTANCE.saveTradePassword("enc-Secret1");
        // Reads the stored value straight from the "yx_secure" preferences to check what sits at
        // rest. The "" default makes a missing entry fail the isEmpty assertion.
        String raw = app.getSharedPreferences("yx_secure", Context.MODE_PRIVATE).getString("key_trade_pwd", "");
        assertFalse(raw.isEmpty());
        assertFalse(raw.contains("enc-Secret1"));
        // The round trip through SecureManager must give back the exact plaintext.
        assertEquals("enc-Secret1", SecureManager.INSTANCE.getStoredTradePwd());
        // Saving "" must read back as "", which checks the wipe path.
        SecureManager.INSTANCE.saveTradePassword("");
        assertEquals("", SecureManager.INSTANCE.getStoredTradePwd());
    }

    /** Without biometric hardware, authenticate refuses through the failure callback. */
    @Test
    public void biometricAuthRefusedWhenUnavailable() {
        // A fully set-up activity supplies both the context for authenticate and the
        // BiometricManager whose shadow is set below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ShadowBiometricManager) Shadow.extract(activity.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        // Lambdas can only capture effectively final locals, so the counts go through
        // AtomicInteger holders.
        AtomicInteger success = new AtomicInteger();
        AtomicInteger error = new AtomicInteger();
        SecureManager.authenticate(activity, 1, 1, () -> {
            success.incrementAndGet();
            return Unit.INSTANCE;
        }, (code, text) -> {
            error.set(code);
            return Unit.INSTANCE;
        });
        // All three must hold: the unavailable flag is set, the success callback never ran, and
        // the failure callback got BIOMETRIC_ERROR_HW_NOT_PRESENT.
        assertTrue(SecureManager.INSTANCE.isBiometricUnavailable());
        assertEquals(0, success.get());
        assertEquals(BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT, error.get());
    }

    /** Scheme routes open MainActivity on their tab; web links and unknown routes open nothing. */
    @Test
    public void schemeRoutesOpenMainTabs() {
        SchemeNavigator.navigate(app, "fentaLor-goto://main_trade");
        // getNextStartedActivity pops the oldest Intent the shadow application recorded.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Building MainActivity from the routed Intent checks that the Intent itself carries the
        // trade tab.
        assertEquals(MainActivity.TAG_TRADE,
                Robolectric.buildActivity(MainActivity.class, started).setup().get().getCurrentTag());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Routing from a running activity and feeding the result back through newIntent checks
        // onNewIntent handling. The tag=fund query parameter must switch the existing MainActivity
        // to the fund tab.
        new SchemeNavigator().startActivity(home.get(), "fentaLor-goto://main?tag=fund");
        home.newIntent(shadowOf(home.get()).getNextStartedActivity());
        assertEquals(MainActivity.TAG_FUND, home.get().getCurrentTag());

        SchemeNavigator.navigate(app, "fentaLor-goto://no_such_route");
        SchemeNavigator.navigate(app, "https://example.com/page");
        // The started-activity queue is shared, so this one null check covers both navigations:
        // neither the unknown route nor the web link may start anything.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The chosen language is applied to the app and its type kept. */
    @Test
    public void languageIsAppliedAndKept() {
        LanguageManager.getInstance().setLanguage("en_US");
        // Each setLanguage must show at once in LocaleUtils, including a switch back from a
        // language already applied.
        assertEquals("en_US", LocaleUtils.getCurrentLanguage());
        LanguageManager.getInstance().setLanguage("zh_HK");
        assertEquals("zh_HK", LocaleUtils.getCurrentLanguage());
        LocalLanguageManage.saveSelectLanguage(app, 3);
        // The type saved through LocalLanguageManage must read back unchanged through Global.
        assertEquals(3, Global.getAppLangType());
    }

    /** An environment switch reruns the app's setup once; the same id changes nothing. */
    @Test
    public void envSwitchRunsHookOnce() {
        AtomicInteger runs = new AtomicInteger();
        // onSwitchEnv is a static field, so the test sets it here and clears it at the end so that
        // later tests in the same JVM do not call it.
        GlobalSettingManager.onSwitchEnv = () -> {
            runs.incrementAndGet();
            return Unit.INSTANCE;
        };
        // Switching to the id already in use must not run the hook.
        GlobalSettingManager.get().switchEnvSetting(GlobalSettingManager.getEnvId());
        assertEquals(0, runs.get());
        // A different id must run the hook exactly once, store the new id and set the changed
        // flag.
        GlobalSettingManager.get().switchEnvSetting(7);
        assertEquals(1, runs.get());
        assertEquals(7, GlobalSettingManager.getEnvId());
        assertTrue(GlobalSettingManager.isChangedEnv());
        GlobalSettingManager.onSwitchEnv = null;
    }
}
