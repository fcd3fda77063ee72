package com.fentalor.stock.bean;

/** A function entry that the user can order: its id and its place in the saved order. */
public interface ISortIconLabel {
    String getItemId();

    int getSortPosition();

    void setSortPosition(int position);
}
