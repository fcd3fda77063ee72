package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;

/**
 * The A-share all-stocks sort grid.
 */
public class SortGridAdapter extends SortCells {
    public SortGridAdapter(Context context) {
        super(context);
    }

    public int getSortKey() {
        return selectedCode();
    }

    /** Puts a popup choice in the last cell. */
    public void setCustomSortKey(Integer key) {
        setLastCode(key);
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setSelectedPosition(int position) {
        select(position);
    }
}
