/*
 * Hosts two child rank fragments in fl_rank_content, switched by two tab views. newInstance stores
 * market and isNorth as arguments, and getBundleData reads them back. Both values are passed to
 * each child when it is created. showRank hides every other child, adds the wanted one under its
 * tag the first time and shows it later, then marks the matching tab selected.
 */
package com.fentalor.stock.module.quote.market;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseFragment;

/**
 * The Stock Connect ranks of one market: by change rate (RankByRocFragment) and by capital flow
 * (RankByFlowsFragment), under two tabs.
 */
public class RankIndexContainerFragment extends BaseFragment {
    static final String TAG_ROC = "roc";
    static final String TAG_FLOWS = "flows";

    /**
     * Kept when there are no arguments or a key is missing.
     */
    private String market = "hs";
    private boolean isNorth = true;

    public static RankIndexContainerFragment newInstance(String market, boolean isNorth) {
        RankIndexContainerFragment fragment = new RankIndexContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("market", market);
        bundle.putBoolean("isNorth", isNorth);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void getBundleData() {
        Bundle args = getArguments();
        if (args != null) {
            market = args.getString("market", "hs");
            isNorth = args.getBoolean("isNorth", true);
        }
    }

    public String getMarket() {
        return market;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank_index_container;
    }

    @Override
    protected boolean keepContentView() {
        return true;
    }

    @Override
    protected void initBaseView(View view) {
        view.findViewById(R.id.tv_tab_roc).setOnClickListener(v -> showRank(TAG_ROC));
        view.findViewById(R.id.tv_tab_flows).setOnClickListener(v -> showRank(TAG_FLOWS));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The roc rank is added only while the child manager is empty, so after recreation the
        // restored children keep their shown or hidden state.
        if (getChildFragmentManager().getFragments().isEmpty()) {
            showRank(TAG_ROC);
        }
    }

    /** Shows one rank, creating it on first use. */
    public void showRank(String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Walks every child in this manager, not just the two tags, so any other child is hidden
        // too.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (!tag.equals(child.getTag())) {
                transaction.hide(child);
            }
        }
        Fragment rank = getChildFragmentManager().findFragmentByTag(tag);
        if (rank == null) {
            // Any tag other than TAG_ROC creates the flow rank, still stored under the given tag.
            // RankByFlowsFragment is Kotlin, reached through its Companion.
            rank = TAG_ROC.equals(tag) ? RankByRocFragment.newInstance(market, isNorth)
                    : RankByFlowsFragment.Companion.newInstance(market, isNorth);
            transaction.add(R.id.fl_rank_content, rank, tag);
        } else {
            transaction.show(rank);
        }
        // Committing now lets the next showRank find the child by tag and see it in getFragments.
        transaction.commitNowAllowingStateLoss();
        // The tabs are highlighted only while the view exists.
        View root = getView();
        if (root != null) {
            root.findViewById(R.id.tv_tab_roc).setSelected(TAG_ROC.equals(tag));
            root.findViewById(R.id.tv_tab_flows).setSelected(TAG_FLOWS.equals(tag));
        }
    }
}
