/*
 * The market tab's host of three child pages. Tab views (TAB_IDS) call showPage with the matching
 * key (TABS). showPage hides the other pages, adds the wanted one under its key the first time and
 * shows it later, then records currentTab and marks the matching tab view selected. The first page
 * is chosen from the "tab" argument only while currentTab is still null.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The market tab's first page: the HK, A-share and Stock Connect pages under a row of tabs. The
 * page shown first is the argument "tab" ("hk", "hs" or "cn"; hk by default).
 */
public class MarketsFragment extends BaseFragment {
    public static final String TAB_HK = "hk";
    public static final String TAB_HS = "hs";
    public static final String TAB_CN = "cn";

    private static final String[] TABS = {TAB_HK, TAB_HS, TAB_CN};
    /**
     * Paired with TABS by index. Both loops walk the two arrays together, so they must keep the
     * same length and order.
     */
    private static final int[] TAB_IDS = {R.id.tv_tab_hk, R.id.tv_tab_hs, R.id.tv_tab_cn};

    private String currentTab;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_markets;
    }

    @Override
    protected void initBaseView(View view) {
        for (int i = 0; i < TABS.length; i++) {
            final String tab = TABS[i];
            view.findViewById(TAB_IDS[i]).setOnClickListener(v -> showPage(tab));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // currentTab stays null only until the first showPage on this instance, so a view created
        // again keeps the page the user picked.
        if (currentTab == null) {
            Bundle args = getArguments();
            String tab = args == null ? null : args.getString("tab");
            // Any other or missing value falls back to hk; for example "us" gives TAB_HK.
            showPage(TAB_HS.equals(tab) || TAB_CN.equals(tab) ? tab : TAB_HK);
        }
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    /** Shows one page, creating it on first use and hiding the others. */
    public void showPage(String tab) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (String other : TABS) {
            Fragment page = getChildFragmentManager().findFragmentByTag(other);
            // Pages are only hidden, never removed, so each keeps its state between switches.
            if (page != null && !other.equals(tab)) {
                transaction.hide(page);
            }
        }
        Fragment page = getChildFragmentManager().findFragmentByTag(tab);
        if (page == null) {
            // The page is added under the tag it was asked for, so the next call finds it by that
            // tag.
            transaction.add(R.id.fl_market_page, createPage(tab), tab);
        } else {
            transaction.show(page);
        }
        transaction.commitNowAllowingStateLoss();
        currentTab = tab;
        View root = getView();
        // The tab highlight is skipped when the fragment has no view; the loop stops at once on a
        // null root.
        for (int i = 0; i < TABS.length && root != null; i++) {
            TextView tabView = root.findViewById(TAB_IDS[i]);
            tabView.setSelected(TABS[i].equals(tab));
        }
    }

    private Fragment createPage(String tab) {
        switch (tab) {
            case TAB_HS:
                return new HSMarketFragment();
            case TAB_CN:
                return new CNSharesFragment();
            // Covers TAB_HK and any unknown key.
            default:
                return new HKMarketFragment();
        }
    }
}
