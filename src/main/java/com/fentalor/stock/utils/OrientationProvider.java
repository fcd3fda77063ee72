/*
 * Abstracts how a RecyclerView's layout orientation and reverse-layout flag are read.
 */
package com.fentalor.stock.utils;

import androidx.recyclerview.widget.RecyclerView;

public interface OrientationProvider {
    int getOrientation2(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);

}
