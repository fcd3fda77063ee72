/*
 * Maps each position of the given group list to an OptStockEditFragment for that group's id and
 * the single stock id, so every page edits the same stock for a different group. The list is held
 * by reference, so the pager sees a changed count only after notifyDataSetChanged.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fentalor.stock.module.quote.optional.OptStockEditFragment;
import com.yx.basic.model.optstock.OptGroup;

import java.util.List;

/** One edit page (OptStockEditFragment) per group, titled with the group's name. */
public class OptStockEditGroupAdapter extends FragmentStatePagerAdapter {

    private final List<OptGroup> groups;
    private final String stockId;

    /**
     * The raw List is taken as List<OptGroup> without a check. Each element must be an OptGroup,
     * because getItem and getPageTitle cast it when they read it.
     */
    @SuppressWarnings("unchecked")
    public OptStockEditGroupAdapter(FragmentManager fm, List groups, String stockId) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.groups = groups;
        this.stockId = stockId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return OptStockEditFragment.newInstance(groups.get(position).getId(), stockId);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).getName();
    }
}
