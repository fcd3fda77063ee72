package com.fentalor.stock.enter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.fragment.NewsContainerFragment;
import com.fentalor.stock.module.quote.optional.OptStockContainerFragment;
import com.fentalor.stock.module.quote.market.MarketContainerFragment;
import com.fentalor.stock.module.trade.TradeContainerFragment;
import com.fentalor.stock.module.trade.hold.MultiAssetFragment;
import com.fentalor.stock.module.trade.order.OrderHostCallback;
import com.yx.basic.common.SingleManager;
import com.fentalor.stock.utils.CenterConfigHolder;
import com.yx.basic.base.BaseActivity;

import event.OrderRefreshEvent;
import tradeevent.RefreshEvent;

/**
 * The home screen: a bottom tab bar over one container. Each tab shows its area's container
 * fragment; the tab is picked by the route's tag ("/main?tag=fund") or by the scheme routes
 * main_optstocks, main_trade and main_fund. The first start of the process fetches the start-up
 * configuration (CenterConfigHolder.fetchInitialConfigs) before the tabs show. It hosts the trade
 * home's order pages (OrderHostCallback): a cancel or modify there refreshes the cards.
 */
public class MainActivity extends BaseActivity implements OrderHostCallback {

    public static final String TAG_OPTSTOCKS = "optstocks";
    public static final String TAG_MARKET = "market";
    public static final String TAG_NEWS = "news";
    public static final String TAG_TRADE = "trade";
    public static final String TAG_FUND = "fund";

    private static final String[] TAGS = {TAG_OPTSTOCKS, TAG_MARKET, TAG_NEWS, TAG_TRADE, TAG_FUND};
    private static final int[] TAB_IDS = {R.id.tab_optstocks, R.id.tab_market, R.id.tab_news, R.id.tab_trade, R.id.tab_fund};

    private static boolean startupConfigFetched;

    private String currentTag;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initBaseView() {
        for (int i = 0; i < TAGS.length; i++) {
            final String tag = TAGS[i];
            findViewById(TAB_IDS[i]).setOnClickListener(v -> selectTab(tag));
        }
    }

    @Override
    protected void initBaseData() {
        if (startupConfigFetched) {
            showTabs();
            return;
        }
        CenterConfigHolder.INSTANCE.fetchInitialConfigs(() -> runOnUiThread(() -> {
            startupConfigFetched = true;
            if (!isDestroyed()) {
                showTabs();
            }
        }));
    }

    private void showTabs() {
        String tag = tagOf(getIntent());
        selectTab(tag == null ? TAG_OPTSTOCKS : tag);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String tag = tagOf(intent);
        if (tag != null) {
            selectTab(tag);
        }
    }

    /**
     * The tab a route names: the "tag" query of "/main?tag=x", or the host of "x-goto://main_x".
     */
    static String tagOf(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return null;
        }
        String tag = data.getQueryParameter("tag");
        String host = data.getHost();
        if (tag == null && host != null && host.startsWith("main_")) {
            tag = host.substring("main_".length());
        }
        for (String known : TAGS) {
            if (known.equals(tag)) {
                return known;
            }
        }
        return null;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public void selectTab(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (String other : TAGS) {
            Fragment fragment = fm.findFragmentByTag(other);
            if (fragment != null && !other.equals(tag)) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createTab(tag);
            if (fragment != null) {
                transaction.add(R.id.fl_container, fragment, tag);
            }
        } else {
            transaction.show(fragment);
        }
        transaction.commitNowAllowingStateLoss();
        currentTag = tag;
        for (int i = 0; i < TAGS.length; i++) {
            View tab = findViewById(TAB_IDS[i]);
            tab.setSelected(TAGS[i].equals(tag));
        }
    }

    /**
     * The container fragment of a tab; null while its area is not part of the app yet. The trade
     * tab shows the fund-account login until the user is trade-logged-in, then the trade home.
     */
    protected Fragment createTab(String tag) {
        if (TAG_TRADE.equals(tag)) {
            return new TradeContainerFragment();
        }
        if (TAG_OPTSTOCKS.equals(tag)) {
            return OptStockContainerFragment.newInstance();
        }
        if (TAG_MARKET.equals(tag)) {
            return new MarketContainerFragment();
        }
        if (TAG_NEWS.equals(tag)) {
            return new NewsContainerFragment();
        }
        return null;
    }

    /** The trade home in the trade tab, or null while it is not shown. */
    private MultiAssetFragment tradeHome() {
        Fragment tab = getSupportFragmentManager().findFragmentByTag(TAG_TRADE);
        Fragment content = tab instanceof TradeContainerFragment ? ((TradeContainerFragment) tab).getContent() : null;
        return content instanceof MultiAssetFragment ? (MultiAssetFragment) content : null;
    }

    @Override
    public void setHostTitle(CharSequence title) {
        setTitle(title);
    }

    @Override
    public void refreshHost() {
        MultiAssetFragment home = tradeHome();
        if (home != null) {
            home.refreshData();
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
    }

    @Override
    public String getCurrentMarket() {
        MultiAssetFragment home = tradeHome();
        return home == null ? null : home.getMarket();
    }

    /** Orders changed: the order lists and the trade home's cards load again. */
    @Override
    public void onOrderModified() {
        SingleManager.getRxBus().post(new RefreshEvent());
        SingleManager.getRxBus().post(new OrderRefreshEvent());
    }
}
