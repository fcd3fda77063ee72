/*
 * Pages the watch-list editor as a single page: getCount is fixed at one, and getItem builds an
 * OptStockEditContainerFragment from the constructor's stock and group ids, whatever the position.
 */
package com.fentalor.stock.module.quote.optional.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.optional.OptStockEditContainerFragment;
import com.fentalor.stock.utils.ResourceUtils;

/** The watch-list editor's pages: the stocks of each group, starting at the given stock and group. */
public class OptStockEditAdapter extends FragmentPagerAdapter {

    private final String stockId;
    private final int groupId;

    public OptStockEditAdapter(FragmentManager fm, String stockId, int groupId) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps setUserVisibleHint calls on page changes, instead
        // of holding pages that are not current at the STARTED lifecycle state.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.stockId = stockId;
        this.groupId = groupId;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return OptStockEditContainerFragment.newInstance(stockId, groupId);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ResourceUtils.getString(R.string.edit_stocks);
    }
}
