/*
 * Shows the user's orders or order history as tabbed pages, one StockOrderRecordFrag per market.
 * start packs the card types, fallback market, card type and history flag into the Intent.
 * initBaseView reads them back, builds the market list from the card types, picks the market to
 * open on and makes sure it is in that list. It then builds one page and one tab title per market
 * in the same order, so tab i shows page i.
 */
package com.fentalor.stock.module.trade.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.hold.model.AppCard;
import com.fentalor.stock.module.trade.hold.model.AppCards;
import com.fentalor.stock.views.TitleBar;
import com.google.android.material.tabs.TabLayout;
import com.yx.basic.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * All orders or the order history: one page of order records (StockOrderRecordFrag) per market of
 * the user's asset cards, opened on the market of the card it was started from.
 */
public class AllOrderActivity extends BaseActivity {

    /**
     * Sent by name() in the start Intent, so renaming a constant changes the extra's value.
     */
    public enum OrderType {ORDER, CONDITION, SMART}

    private static final String KEY_MARKET = "key_market";
    private static final String KEY_CARD_TYPES = "key_card_types";
    private static final String KEY_ORDER_TYPE = "key_order_type";
    private static final String KEY_CARD = "key_card";
    private static final String KEY_IS_HISTORY = "KEY_IS_HISTORY";

    /**
     * A null appCard is sent as the AppCards.DEFAULT card type, which makes initBaseView fall back
     * to the market argument. appCardTypes is copied into an ArrayList because
     * putIntegerArrayListExtra takes that type.
     */
    public static void start(Activity activity, String market, List<Integer> appCardTypes, OrderType orderType,
                             AppCard appCard, boolean isHistory) {
        activity.startActivity(new Intent(activity, AllOrderActivity.class)
                .putExtra(KEY_MARKET, market)
                .putIntegerArrayListExtra(KEY_CARD_TYPES, new ArrayList<>(appCardTypes))
                .putExtra(KEY_ORDER_TYPE, orderType.name())
                .putExtra(KEY_CARD, appCard == null ? AppCards.DEFAULT : appCard.getCardType())
                .putExtra(KEY_IS_HISTORY, isHistory));
    }

    private final List<Fragment> pages = new ArrayList<>();
    private final List<String> markets = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_order;
    }

    @Override
    protected void initBaseView() {
        Intent intent = getIntent();
        boolean history = intent.getBooleanExtra(KEY_IS_HISTORY, false);
        ((TitleBar) findViewById(R.id.title_bar)).setTitle(getString(history ? R.string.order_history : R.string.all_order));
        markets.addAll(marketsOf(intent.getIntegerArrayListExtra(KEY_CARD_TYPES)));
        // The card's market wins. Only the default card, which is also the value read when the
        // extra is absent, lets the market extra decide.
        String market = AppCards.of(intent.getIntExtra(KEY_CARD, AppCards.DEFAULT)).getMarket();
        if (intent.getIntExtra(KEY_CARD, AppCards.DEFAULT) == AppCards.DEFAULT) {
            market = intent.getStringExtra(KEY_MARKET);
        }
        // No market falls back to HK, and US options share the US page as in marketsOf. Example:
        // the default card with market extra "usoption" opens on "us".
        market = market == null ? "hk" : "usoption".equals(market) ? "us" : market;
        // Prepending the chosen market guarantees that indexOf below finds it. Example: card types
        // [DEFAULT] give hk, us, hs; a chosen "sz" makes the list sz, hk, us, hs and opens tab 0.
        // With no card types, the list ends up holding only this market.
        if (!markets.contains(market)) {
            markets.add(0, market);
        }
        List<String> titles = new ArrayList<>();
        for (String m : markets) {
            // Each page gets its own Bundle carrying the history flag.
            Bundle args = new Bundle();
            args.putBoolean(KEY_IS_HISTORY, history);
            pages.add(StockOrderRecordFrag.newInstance(m, args));
            titles.add(marketTitle(m));
        }
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new TradeFragmentPagerAdapter(getSupportFragmentManager(), pages, titles));
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
        pager.setCurrentItem(markets.indexOf(market));
    }

    /** The markets of the cards in order; the default card stands for HK, US and A-shares. */
    private static List<String> marketsOf(List<Integer> cardTypes) {
        // LinkedHashSet keeps first-seen order and drops repeats, so two cards of the same market
        // give one page. A null list gives no markets.
        Set<String> markets = new LinkedHashSet<>();
        if (cardTypes != null) {
            for (Integer type : cardTypes) {
                // A null entry is treated like the default card.
                if (type == null || type == AppCards.DEFAULT) {
                    markets.add("hk");
                    markets.add("us");
                    markets.add("hs");
                } else {
                    String market = AppCards.of(type).getMarket();
                    // US option cards fold into the US page.
                    markets.add("usoption".equals(market) ? "us" : market);
                }
            }
        }
        return new ArrayList<>(markets);
    }

    private String marketTitle(String market) {
        // The three A-share codes share one label. Any other market shows its own code in upper
        // case.
        switch (market) {
            case "hk":
                return getString(R.string.card_hk_stocks);
            case "us":
                return getString(R.string.card_us_stocks);
            case "hs":
            case "sh":
            case "sz":
                return getString(R.string.card_cn_stocks);
            default:
                return market.toUpperCase();
        }
    }

    /** A status option of the order filter: its label, the request field it sets and the value. */
    public static class FilterOption {
        private final String text;
        private final String key;
        private final Object value;
        /**
         * The only mutable field: the filter toggles it while text, key and value stay fixed.
         */
        private boolean selected;

        public FilterOption(String text, String key, Object value, boolean selected) {
            this.text = text;
            this.key = key;
            this.value = value;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** A header row of the order filter: its title and whether it allows several or no choice. */
    public static class FilterHeader {
        private final String title;
        private final boolean multiple;
        private final boolean required;

        public FilterHeader(String title, boolean multiple, boolean required) {
            this.title = title;
            this.multiple = multiple;
            this.required = required;
        }

        public String getTitle() {
            return title;
        }

        public boolean isMultiple() {
            return multiple;
        }

        public boolean isRequired() {
            return required;
        }
    }
}
