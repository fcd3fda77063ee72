package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;

/**
 * The HK all-stocks sort grid.
 */
public class IndexGridAdapter extends SortCells {
    public IndexGridAdapter(Context context) {
        super(context);
    }

    public int getSortType() {
        return selectedCode();
    }

    /** Puts a popup choice in the last cell. */
    public void setSortType(Integer sortType) {
        setLastCode(sortType);
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setSelectedIndex(int index) {
        select(index);
    }
}
