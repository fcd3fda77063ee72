/*
 * Backs the watch-list pager with the given group list: each page is an OptStockFragment built
 * from its group's id and name. The title comes from the same group. getPositionOfGroup and
 * getGroupIdAt convert between pager positions and group ids. Because the list is held by
 * reference, its order is the page order.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fentalor.stock.module.quote.optional.OptStockFragment;
import com.yx.basic.model.optstock.OptGroup;

import java.util.List;

/** The watch list's pages: one OptStockFragment per group, titled with the group's name. */
public class OptStockGroupAdapter extends FragmentStatePagerAdapter {

    private final List<OptGroup> groups;

    /**
     * The raw List is taken as List<OptGroup> without a check, so every element must be an
     * OptGroup when it is read.
     */
    @SuppressWarnings("unchecked")
    public OptStockGroupAdapter(FragmentManager fm, List groups) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.groups = groups;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        OptGroup group = groups.get(position);
        return OptStockFragment.newInstance(group.getId(), group.getName());
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return groups.get(position).getName();
    }

    /** The page of a group id, or -1. */
    public int getPositionOfGroup(int id) {
        // Returns the first page whose group id matches; -1 lets callers tell a missing group
        // apart from page 0.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    public int getGroupIdAt(int position) {
        return groups.get(position).getId();
    }
}
