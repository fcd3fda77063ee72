package com.fentalor.stock.views.hvscroll;

/**
 * A tap or long press on a row of an HVSRecyclerView list, by adapter position; true when handled.
 */
public interface RankItemListener {

    boolean onItemClick(int position);

    boolean onItemLongClick(int position);
}
