package com.fentalor.stock;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.bean.market.HKStockItem;
import com.fentalor.stock.bean.market.HotPanelItem;
import com.fentalor.stock.bean.market.IpoMarketCount;
import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.enter.MainActivity;
import com.fentalor.stock.module.quote.api.IPOLoader;
import com.fentalor.stock.module.quote.api.MarketLoader;
import com.fentalor.stock.module.quote.api.request.TradeDayRequest;
import com.fentalor.stock.module.quote.api.response.ScmResponse;
import com.fentalor.stock.module.quote.market.CNSharesFragment;
import com.fentalor.stock.module.quote.market.HKMarketFragment;
import com.fentalor.stock.module.quote.market.HSMarketFragment;
import com.fentalor.stock.module.quote.market.ListedRankActivity;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.quote.market.MarketsFragment;
import com.fentalor.stock.module.quote.market.RankByFlowsFragment;
import com.fentalor.stock.module.quote.market.RankByRocFragment;
import com.fentalor.stock.module.quote.market.RankIndexContainerFragment;
import com.fentalor.stock.module.quote.market.view.capital.CapitalFlowLayout;
import com.fentalor.stock.module.quote.search.SearchAllActivity;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;
import com.fentalor.stock.module.user.LoginActivity;
import com.fentalor.stock.views.recycler.SlimAdapter;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private MainActivity openMarketTab() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fentaLor-goto://main_market"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StandIn.await(() -> activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MARKET) != null);
        return activity;
    }

    private static MarketsFragment markets(MainActivity activity) throws Exception {
        MarketContainerFragment container = (MarketContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MARKET);
        StandIn.await(() -> !container.getChildFragmentManager().getFragments().isEmpty());
        return (MarketsFragment) container.getChildFragmentManager().getFragments().get(0);
    }

    private static List<Object> rows(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        return ((SlimAdapter) list.getAdapter()).getData();
    }

    private static boolean has(List<Object> rows, Class<?> type) {
        for (Object row : new ArrayList<>(rows)) {
            if (row.getClass() == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void market1_containerFromMainTabWithSearch() throws Exception {
        MainActivity activity = openMarketTab();
        MarketContainerFragment container = (MarketContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_MARKET);
        androidx.viewpager.widget.ViewPager pager = container.getView().findViewById(R.id.view_pager);
        assertTrue(pager.getAdapter().getCount() >= 1);
        container.getView().findViewById(R.id.iv_search).performClick();
        StandIn.await(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && SearchAllActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void market2_hkPageShowsRanksHotPanelsAndIpoCount() throws Exception {
        MarketsFragment markets = markets(openMarketTab());
        StandIn.await(() -> markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_HK) != null);
        HKMarketFragment hk = (HKMarketFragment) markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_HK);
        StandIn.await(() -> has(rows(hk), HKStockItem.class) && has(rows(hk), HotPanelItem.class) && has(rows(hk), RankItem.class));
    }

    @Test
    public void market5_hsPageFillsConnectRowsAfterAnEmptyStart() throws Exception {
        MarketsFragment markets = markets(openMarketTab());
        markets.showPage(MarketsFragment.TAB_HS);
        HSMarketFragment hs = (HSMarketFragment) markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_HS);
        // CONNECT_ALL starts empty; a rank update before it has rows must not fail (market §8.4).
        hs.updateItemsList();
        StandIn.await(() -> has(rows(hs), RankItem.class));
        List<String> codes = new ArrayList<>();
        for (Object row : rows(hs)) {
            if (row.getClass() == RankItem.class) {
                codes.add(((RankItem) row).stock.getId());
            }
        }
        assertTrue(codes.toString(), codes.contains("sh600519") && codes.contains("sz000001") && !codes.contains("sh600000"));
    }

    @Test
    public void market9_rowOpensDetailPagingThroughItsSection() throws Exception {
        MainActivity activity = openMarketTab();
        RankItem first = new RankItem("MAIN_ALL", quote("hk", "00700"));
        RankItem second = new RankItem("MAIN_ALL", quote("hk", "09988"));
        List<Object> section = new ArrayList<>();
        section.add("header");
        section.add(first);
        section.add(second);
        Map<String, List<Object>> map = new HashMap<>();
        map.put("MAIN_ALL", section);
        View row = new View(activity);
        HKMarketFragment.bindStockClick(row, second, map);
        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("[hk00700, hk09988]", next.getStringArrayListExtra(StockDetailActivity.KEY_STOCK_IDS).toString());
        assertEquals(1, next.getIntExtra(StockDetailActivity.KEY_INDEX, -1));
    }

    private static QuoteInfo quote(String market, String code) {
        return new QuoteInfo(Stock.newStock(market, code, code), 3, 0, new QuoteData());
    }

    @Test
    public void market8_stockScreenerAsksGuestsToLogIn() throws Exception {
        MarketsFragment markets = markets(openMarketTab());
        markets.showPage(MarketsFragment.TAB_HS);
        HSMarketFragment hs = (HSMarketFragment) markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_HS);
        StandIn.await(() -> hs.getView() != null);
        Class<?> observer = Class.forName("com.fentalor.stock.module.quote.market.StockScreenerObserver");
        java.lang.reflect.Constructor<?> ctor = observer.getDeclaredConstructor(HSMarketFragment.class);
        ctor.setAccessible(true);
        ((io.reactivex.rxjava3.core.Observer<Object>) ctor.newInstance(hs)).onNext(kotlin.Unit.INSTANCE);
        Intent next = shadowOf(hs.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void market13to15_connectPageChartAndBothRanks() throws Exception {
        MarketsFragment markets = markets(openMarketTab());
        markets.showPage(MarketsFragment.TAB_CN);
        CNSharesFragment cn = (CNSharesFragment) markets.getChildFragmentManager().findFragmentByTag(MarketsFragment.TAB_CN);
        StandIn.await(() -> cn.getCapitalFlowLayout() != null && cn.getCapitalFlowLayout().getDays("HKSCHS").size() == 60);
        CapitalFlowLayout chart = cn.getCapitalFlowLayout();
        chart.scrollByDays(60);
        // 70 past days and today: the second page brings the 11 older ones.
        StandIn.await(() -> chart.getDays("HKSCHS").size() == 71);

        StandIn.await(() -> !cn.getChildFragmentManager().getFragments().isEmpty());
        RankIndexContainerFragment ranks = (RankIndexContainerFragment) cn.getChildFragmentManager().getFragments().get(0);
        StandIn.await(() -> ranks.getChildFragmentManager().findFragmentByTag("roc") != null);
        RankByRocFragment roc = (RankByRocFragment) ranks.getChildFragmentManager().findFragmentByTag("roc");
        StandIn.await(() -> roc.getAdapter() != null && roc.getAdapter().getItemCount() == 2 && roc.getAdapter().getRankItem(0) != null);

        ranks.showRank("flows");
        RankByFlowsFragment flows = (RankByFlowsFragment) ranks.getChildFragmentManager().findFragmentByTag("flows");
        StandIn.await(() -> flows.getMAdapter() != null && flows.getMAdapter().getData().size() == 3);
        assertTrue(flows.getDateView().getText().toString().startsWith("12-15"));
    }

    @Test
    public void market16_newListingRankInItsHost() throws Exception {
        ActivityController<ListedRankActivity> controller = Robolectric.buildActivity(ListedRankActivity.class,
                new Intent().putExtra("market", "hk")).setup();
        ListedRankActivity activity = controller.get();
        StandIn.await(activity::isRankLoaded);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        StandIn.await(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grey_roc_tv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
    }

    @Test
    public void ipoCountsAndConnectQuotaAndTradeDaysComeFromTheServerData() throws Exception {
        BaseResponse<IpoMarketCount> ipo = StandIn.call(new IPOLoader().queryIpoTodayCount());
        assertEquals("1", ipo.getData().getApplying());
        assertEquals("1", ipo.getData().getList());
        assertEquals("1", ipo.getData().getWaitListing());
        BaseResponse<ScmResponse> scm = StandIn.call(new MarketLoader().queryScmFinanceInfo("2"));
        ScmResponse.Quota sh = scm.getData().getList().get(0);
        assertEquals(sh.getQuota() - sh.getNetBuy(), sh.getBalance(), 0.01);
        assertTrue(sh.getNetBuy() != 0);
        assertEquals(32, StandIn.call(new MarketLoader().queryTradeDay(new TradeDayRequest("hk", 2))).getData().getDateInfo().size());
        assertEquals("2026-12-15", StandIn.call(new MarketLoader().queryTradeDay(new TradeDayRequest("hs", 0))).getData().getDateInfo().get(0).date);
    }
}
