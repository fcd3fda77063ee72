package com.fentalor.stock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailFragment;
import com.fentalor.stock.module.quote.stockquote.StockWarningActivity;
import com.fentalor.stock.module.quote.stockquote.WaringTypeActivity;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceIncomeChartFragment;
import com.fentalor.stock.module.quote.stockquote.finance.FinanceListFragment;
import com.fentalor.stock.module.quote.stockquote.finance.StockFinanceActivity;
import com.fentalor.stock.module.quote.stockquote.port.fragment.FragmentRefreshHelper;
import com.fentalor.stock.module.quote.stockquote.port.fragment.WarrantProfileFragment;
import com.fentalor.stock.module.quote.stockquote.views.PurchaseProgressBar;
import com.fentalor.stock.module.quote.view.finance.FinanceChartView;
import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.views.state.StateLayout;
import com.google.gson.JsonObject;
import com.yx.basic.common.SingleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stock page (issue 10) and its sections against the stand-in (data/stock.json, quotes.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private static StockDetailActivity openStock(String... ids) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StockDetailActivity.class)
                .putStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS, new ArrayList<>(Arrays.asList(ids)))
                .putExtra(StockDetailActivity.KEY_INDEX, 0);
        return Robolectric.buildActivity(StockDetailActivity.class, intent).setup().get();
    }

    private static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private JsonObject alerts() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("stockCode", "00700");
        body.addProperty("stockMarket", "hk");
        return body;
    }

    /** stockquote-1: the alerts of a stock: listed, switched, deleted; adding waits for a quote level. */
    @Test
    public void alertsListSwitchDeleteAndAdd() throws Exception {
        standIn.loginChen();
        StockDetailActivity page = openStock("hk00700");
        StandIn.await(() -> !"--".equals(text(page, R.id.tv_stock_price)));
        page.findViewById(R.id.entry_alerts).performClick();
        StockWarningActivity alerts = next(page, StockWarningActivity.class);
        RecyclerView list = alerts.findViewById(R.id.warning_rv);
        StandIn.await(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("Price above", text(list.getChildAt(0), R.id.condition_name_tv));
        assertEquals("420", text(list.getChildAt(0), R.id.condition_value_tv));
        assertEquals("5%", text(list.getChildAt(1), R.id.condition_value_tv));
        assertEquals("Once a day", text(list.getChildAt(1), R.id.condition_frequency_tv));
        StandIn.await(() -> text(alerts, R.id.stock_price_tv).contains("."));
        // The second alert is off: switching it on sends status 1.
        Switch second = list.getChildAt(1).findViewById(R.id.condition_switch);
        assertFalse(second.isChecked());
        second.setChecked(true);
        StandIn.await(() -> serverAlertStatus("n2") == 1);
        // Deleting the first removes it here and on the server.
        list.getChildAt(0).findViewById(R.id.condition_delete_tv).performClick();
        StandIn.await(() -> serverAlertStatus("n1") == -1);
        assertEquals(2, list.getAdapter().getItemCount());
        // At the free level adding asks to get quotes; with a level it opens the type picker.
        alerts.findViewById(R.id.btn_add_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertEquals(null, shadowOf(alerts).getNextStartedActivity());
        JsonObject raise = new JsonObject();
        raise.addProperty("uuid", 10000001);
        raise.addProperty("market", "hk");
        raise.addProperty("level", 2);
        standIn.post("stand-in/test/quote-permission", raise);
        UserUtil.refreshUserInfo();
        StandIn.await(() -> SingleManager.getUserInfo().getQuotePermission("hk") == 2);
        alerts.findViewById(R.id.btn_add_container).performClick();
        Intent picker = shadowOf(alerts).getNextStartedActivity();
        assertEquals(WaringTypeActivity.class.getName(), picker.getComponent().getClassName());
        assertArrayEquals(new int[]{11}, picker.getIntArrayExtra("formTypes"));
    }

    /** The status of the signed-in user's alert on hk00700 on the server (-1 when gone). */
    private int serverAlertStatus(String id) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(standIn.server.url()
                    + "news/api/stock-remind/list/v1").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", SingleManager.getUserInfo().getToken());
            c.getOutputStream().write(alerts().toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            JsonObject data = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(c.getInputStream(),
                    java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
            for (String kind : new String[]{"stockNtfs", "stockForms"}) {
                for (com.google.gson.JsonElement e : data.getAsJsonArray(kind)) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return e.getAsJsonObject().get("status").getAsInt();
                    }
                }
            }
            return -1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
