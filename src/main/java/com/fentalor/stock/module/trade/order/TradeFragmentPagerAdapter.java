/*
 * Feeds a ViewPager from the given list of fragments and titles, using each fragment's hashCode as
 * its item id. Two maps from id to position string are built from that list: the initial one once
 * in the constructor, the current one again on each notifyDataSetChanged. getItemPosition compares
 * them, so the pager keeps fragments still at their starting place and drops the rest.
 */
package com.fentalor.stock.module.trade.order;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.yx.basic.base.BaseFragment;

import java.util.List;

/**
 * 交易相关 ViewPager 适配器。
 */
@SuppressWarnings("deprecation")
public class TradeFragmentPagerAdapter extends FragmentPagerAdapter {
    private SparseArray<String> positionsById;
    private SparseArray<String> initialPositionsById;
    private FragmentManager fragmentManager;
    private List<? extends Fragment> fragments;
    private List<? extends CharSequence> titles;

    public TradeFragmentPagerAdapter(
        FragmentManager fm, List<? extends Fragment> fragments, List<? extends CharSequence> titles
    ) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
        this.fragmentManager = fm;
        positionsById = new SparseArray<>();
        initialPositionsById = new SparseArray<>();
        buildPositionMap();
        buildInitialPositionMap();
    }

    private void buildPositionMap() {
        positionsById.clear();
        for (int position = 0; position < fragments.size(); position++) {
            long itemId = getItemId(position);
            // hashCode is already an int, so the cast back from long loses nothing.
            positionsById.put((int) itemId, String.valueOf(position));
        }
    }

    private void buildInitialPositionMap() {
        initialPositionsById.clear();
        for (int position = 0; position < fragments.size(); position++) {
            long itemId = getItemId(position);
            initialPositionsById.put((int) itemId, String.valueOf(position));
        }
    }

    /** The current positions are read again from the list; the initial ones stay. */
    @Override
    public void notifyDataSetChanged() {
        buildPositionMap();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((BaseFragment) fragments.get(position)).hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        // Same id as getItemId. A fragment absent from the initial map, or found in the current
        // map at another position, is POSITION_NONE; e.g. A,B reordered to B,A gives A initial "0"
        // against current "1". One found at its initial position, or missing from the current map,
        // is POSITION_UNCHANGED.
        int id = object.hashCode();
        String initialPosition = initialPositionsById.get(id);
        if (initialPosition == null) {
            return POSITION_NONE;
        }
        int positionsSize = positionsById.size();
        for (int i = 0; i < positionsSize; i++) {
            int positionId = positionsById.keyAt(i);
            if (positionId == id) {
                return initialPosition.equals(positionsById.get(positionId))
                    ? POSITION_UNCHANGED : POSITION_NONE;
            }
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
