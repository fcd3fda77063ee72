package com.fentalor.stock;

import android.os.Looper;

import com.fentalor.stock.module.trade.api.response.OrderQueryOptionResp;
import com.fentalor.stock.utils.CenterConfigHolder;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.YgStockListManager;
import com.google.gson.JsonObject;
import com.yx.basic.DomainManager;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SharedPrefsTools;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.SharedPrefsUtils;
import com.yx.quote.domainmodel.model.Stock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up configuration against the stand-in server, started in-process on a
 * free port for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private static final CenterConfigHolder HOLDER = CenterConfigHolder.INSTANCE;

    private StandInServer server;
    private final Set<Feature> features = EnumSet.noneOf(Feature.class);

    @Before
    public void setUp() throws Exception {
        server = new StandInServer().start(0);
        System.setProperty(DomainManager.URL_PROPERTY, server.url());
        restartHolder();
        YgStockListManager.setStockList(null);
        SingleManager.putFeatureStrategy(TestFeatures.of(features));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(DomainManager.URL_PROPERTY);
        SingleManager.putFeatureStrategy(null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void fetchInitialConfigs() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        HOLDER.fetchInitialConfigs(() -> done.set(true));
        await(done::get);
    }

    private static List<String> watchList() {
        List<String> ids = new ArrayList<>();
        for (Stock stock : SingleManager.getOptStockManager().getStocks()) {
            ids.add(stock.getId());
        }
        return ids;
    }

    /** All start-up config in one go, then the watch list gets its default stocks and the callback runs. */
    @Test
    public void startupConfigsThenWatchListThenCallback() throws Exception {
        features.addAll(Arrays.asList(Feature.OPTIONAL_HK, Feature.OPTIONAL_US));
        assertTrue(SingleManager.getOptStockManager().canInitIndexStockBefore());
        fetchInitialConfigs();
        assertEquals(Arrays.asList("hk00700", "hk09988", "hkHSI", "usAAPL", "usTSLA"), watchList());
        assertFalse(SingleManager.getOptStockManager().canInitIndexStockBefore());
        assertEquals("Fentalor Securities", HOLDER.getOrganizationShortName());
        assertEquals(3, HOLDER.getNavigationConfig().getVersion());
    }

    /** The menu config is stored; a newer version replaces it and its debug copy, which wins on reading. */
    @Test
    public void navigationConfigHigherVersionWins() throws Exception {
        fetchInitialConfigs();
        assertTrue(HOLDER.getNavigationConfig().getFunction().containsKey("app_ipo"));
        JsonObject prd = server.data("config").getAsJsonObject("navigation").getAsJsonObject("prd");
        prd.addProperty("version", 4);
        prd.getAsJsonObject("function").remove("app_ipo");
        fetchInitialConfigs();
        assertEquals(4, HOLDER.getNavigationConfig().getVersion());
        assertFalse(HOLDER.getNavigationConfig().getFunction().containsKey("app_ipo"));
        assertEquals(4, HOLDER.loadNavigationConfig().getVersion());
        HOLDER.saveDebugNavigationConfig("{\"version\":9,\"function\":{\"debug\":{}}}");
        restartHolder();
        assertEquals(9, HOLDER.getNavigationConfig().getVersion());
        assertEquals(4, HOLDER.loadNavigationConfig().getVersion());
    }

    /** The holder is a process-wide object: forget its memory as a new process would. */
    private static void restartHolder() throws Exception {
        for (String name : new String[]{"navigationConfigWithFunctions", "rawNavigationConfig", "orderQueryOptionCache", "organizationInfoCache"}) {
            Field field = CenterConfigHolder.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(HOLDER, null);
        }
    }

    /** The organization of this app type, with its contacts, kept across a restart. */
    @Test
    public void organizationInfoAndShortName() throws Exception {
        assertEquals("Fentalor Stock", HOLDER.getOrganizationShortName());
        fetchInitialConfigs();
        restartHolder();
        assertEquals("Fentalor Securities", HOLDER.getOrganizationShortName());
        assertEquals("FT0085", HOLDER.getOrganizationInfo().getCenterNo());
        assertEquals(server.url() + "webapp/online-service.html", HOLDER.getOrganizationInfo().getOnlineServiceUrl());
        assertEquals(2, HOLDER.getOrganizationInfo().getCsTelArr().size());
    }

    /** Order history can be queried back the server's number of months; quick ranges fit in it. */
    @Test
    public void orderQueryDateRange() throws Exception {
        server.data("config").addProperty("orderQueryRangeMonths", "3");
        fetchInitialConfigs();
        OrderQueryOptionResp option = HOLDER.getOrderQueryOption();
        String today = DateUtil.formatDateToStr(new Date(), "yyyy-MM-dd");
        assertEquals(today, DateUtil.formatDateToStr(option.getMaxDate(), "yyyy-MM-dd"));
        Calendar min = Calendar.getInstance();
        min.add(Calendar.MONTH, -3);
        assertEquals(DateUtil.formatDateToStr(min.getTime(), "yyyy-MM-dd"), DateUtil.formatDateToStr(option.getMinDate(), "yyyy-MM-dd"));
        assertEquals(Arrays.asList("Today", "1 week", "1 month", "3 months"), option.getQuickDataList());
        assertEquals("Orders of the last 3 months can be queried", option.getRangeText());
    }

    /** Ready when any of the three middle-platform order configs has content. */
    @Test
    public void middlePlatformReadiness() throws Exception {
        JsonObject systemConfig = server.data("config").getAsJsonObject("systemConfig");
        systemConfig.getAsJsonObject("HSConOrder").addProperty("content", "");
        HOLDER.fetchMiddlePlatformOrderConfigs();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(HOLDER.isMiddlePlatformReady());
        systemConfig.getAsJsonObject("Order").addProperty("content", "{\"markets\":[\"US\"]}");
        HOLDER.fetchMiddlePlatformOrderConfigs();
        await(HOLDER::isMiddlePlatformReady);
    }

    /** The GTD expiry days are fetched once a day and kept; without the GTD features nothing is asked. */
    @Test
    public void gtdExpireDaysCachedPerDay() throws Exception {
        HOLDER.fetchGtdExpireDayIfNeeded();
        Thread.sleep(300);
        assertEquals(-1, HOLDER.getGtdExpireDay());
        features.add(Feature.CONDITION_GTDORDER);
        HOLDER.fetchGtdExpireDayIfNeeded();
        await(() -> HOLDER.getGtdExpireDay() == 90);
        server.data("config").addProperty("gtdExpireDays", "30");
        HOLDER.fetchGtdExpireDayIfNeeded();
        Thread.sleep(300);
        assertEquals(90, HOLDER.getGtdExpireDay());
    }

    /** VA derivatives are looked up by market and symbol, case-insensitively. */
    @Test
    public void vaDerivativeLookup() throws Exception {
        features.add(Feature.ORDER_DERIVATIVES_RISK_ALERTS_VA);
        assertFalse(HOLDER.isVADerivative("hk", "07552"));
        HOLDER.fetchVADerivativeIfNeeded();
        await(() -> HOLDER.isVADerivative("hk", "07552"));
        assertTrue(HOLDER.isVADerivative("us", "bito"));
        assertFalse(HOLDER.isVADerivative("us", "07552"));
        assertFalse(HOLDER.isVADerivative("hk", "00700"));
    }

    /** The home grid's recommended keys: the defaults until the server's arrive. */
    @Test
    public void recommendedOperationKeys() throws Exception {
        assertEquals(Arrays.asList("app_trade", "app_order", "app_fund_records"), HOLDER.getRecommendOperations());
        fetchInitialConfigs();
        assertEquals(Arrays.asList("app_trade", "app_order", "app_newstock_ipo"), HOLDER.getRecommendOperations());
    }

    /** The smart-picks list survives failed tries, is kept in secure prefs and answers containsStock. */
    @Test
    public void smartPicksFetchedWithRetryAndKept() throws Exception {
        features.add(Feature.SMARTPICKS_ICON);
        server.fail("config/api/smart-picks/v1", 503, 2);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        YgStockListManager.fetchYgStockList(activity);
        await(() -> YgStockListManager.containsStock("HK", "00700"));
        assertTrue(YgStockListManager.containsStock("us", "nvda"));
        assertFalse(YgStockListManager.containsStock("hk", "09988"));
        // The list is saved on an io thread: wait for the stored copy before reading it back.
        await(() -> SharedPrefsUtils.getTools().getStringForSecure(SharedPrefsTools.buildUserKey("ygStockListKey")) != null);
        YgStockListManager.setStockList(null);
        YgStockListManager.loadStockListInBackground();
        await(() -> YgStockListManager.containsStock("hk", "00700"));
    }

    /** With the stand-in down the callback still runs and every value keeps the code's default. */
    @Test
    public void serverDownLeavesDefaults() throws Exception {
        features.add(Feature.OPTIONAL_HK);
        server.stop();
        fetchInitialConfigs();
        assertEquals("Fentalor Stock", HOLDER.getOrganizationShortName());
        assertEquals(Arrays.asList("app_trade", "app_order", "app_fund_records"), HOLDER.getRecommendOperations());
        assertNull(HOLDER.getOrderQueryOption());
        assertEquals(0, HOLDER.getNavigationConfig().getVersion());
        assertTrue(watchList().isEmpty());
        assertTrue(SingleManager.getOptStockManager().canInitIndexStockBefore());
    }

    /** Error codes from the stand-in leave the defaults of the calls that got them; the rest apply. */
    @Test
    public void errorCodesLeaveDefaults() throws Exception {
        server.fail("config/api/organization-info/v2", 100500, 1);
        server.fail("config/api/system-config/v1", 100500, 1);
        server.fail("config/api/order-query-range/v1", 100500, 1);
        server.fail("config/api/gtd-expire-day/v1", 100500, 1);
        fetchInitialConfigs();
        assertEquals("Fentalor Stock", HOLDER.getOrganizationShortName());
        assertEquals(Arrays.asList("app_trade", "app_order", "app_fund_records"), HOLDER.getRecommendOperations());
        assertNull(HOLDER.getOrderQueryOption());
        assertEquals(3, HOLDER.getNavigationConfig().getVersion());
        features.add(Feature.ORDER_TIME_GTD_HK);
        HOLDER.fetchGtdExpireDayIfNeeded();
        Thread.sleep(300);
        assertEquals(-1, HOLDER.getGtdExpireDay());
    }

    /**
     * Only the FUCHANG app types record the public IP; this build's type (85) is none of
     * them, so nothing is stored.
     */
    @Test
    public void publicIpOnlyForTheAppTypesNamed() throws Exception {
        UserUtil.queryPublicIp();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SharedPrefsUtils.getTools().getString("key_public_network_ip", null));
    }
}
