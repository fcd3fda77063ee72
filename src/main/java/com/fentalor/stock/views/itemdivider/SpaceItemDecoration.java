package com.fentalor.stock.views.itemdivider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even space between the cells of a list or grid: space pixels between columns and below each
 * row but the last; includeEdge adds it around the outside too. rowSpacing multiplies the space
 * between rows.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final boolean includeEdge;
    private final int rowSpacing;

    public SpaceItemDecoration(int space, boolean includeEdge, int rowSpacing) {
        this.space = space;
        this.includeEdge = includeEdge;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spans = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int column = position % spans;
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        boolean lastRow = position / spans == (count - 1) / spans;
        if (includeEdge) {
            outRect.left = space - column * space / spans;
            outRect.right = (column + 1) * space / spans;
            outRect.top = position < spans ? space : 0;
            outRect.bottom = space * rowSpacing;
        } else {
            outRect.left = column * space / spans;
            outRect.right = space - (column + 1) * space / spans;
            outRect.bottom = lastRow ? 0 : space * rowSpacing;
        }
    }
}
