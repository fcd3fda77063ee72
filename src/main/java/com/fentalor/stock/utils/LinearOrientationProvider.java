/*
 * Reads the orientation and reverse-layout flag from a RecyclerView's layout manager. Both methods
 * first require a LinearLayoutManager and throw IllegalStateException otherwise, including when no
 * manager is set, because null fails instanceof.
 */
package com.fentalor.stock.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearOrientationProvider implements OrientationProvider {

    private void checkLinearLayout(RecyclerView.LayoutManager lm) {
        if (!(lm instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public int getOrientation2(RecyclerView v) {
        RecyclerView.LayoutManager lm = v.getLayoutManager();
        checkLinearLayout(lm);
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        // Returns LinearLayoutManager.HORIZONTAL or VERTICAL.
        return llm.getOrientation();
    }


    @Override
    public boolean isReverseLayout(RecyclerView v) {
        RecyclerView.LayoutManager lm = v.getLayoutManager();
        checkLinearLayout(lm);
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        return llm.getReverseLayout();
    }

}
