/*
 * Reserves a strip after chosen items of a RecyclerView and paints it in one color. getItemOffsets
 * and onDraw both ask hasDivider, so the gap left by layout and the strip painted into it follow
 * the same rule. Both public constructors end in the private one, which fixes orientation,
 * thickness, skipped positions and color for the decoration's life.
 */
package com.fentalor.stock.views.itemdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A solid divider after every item but the last, across the list's orientation (a line under each
 * row of a vertical list, beside each column of a horizontal one). Given cutIndex, the items at
 * those positions get no divider (and the divider is 1dp).
 */
public class CommonItemDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final int[] cutIndex;
    private final Paint paint = new Paint();

    public CommonItemDivider(Context context, int orientation, int[] cutIndex, int color) {
        // One dp converted to pixels and truncated: a density of 2.0 gives 2px, and 1.5 gives 1px.
        this(orientation, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()), cutIndex, color);
    }

    public CommonItemDivider(Context context, int orientation, int sizePx, int color) {
        this(orientation, sizePx, new int[0], color);
    }

    private CommonItemDivider(int orientation, int size, int[] cutIndex, int color) {
        this.orientation = orientation;
        this.size = size;
        this.cutIndex = cutIndex;
        paint.setColor(color);
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position and the last item get neither space nor paint. cutIndex
        // is scanned linearly, so an empty array skips only the last item and duplicates change
        // nothing.
        if (position == RecyclerView.NO_POSITION || position == parent.getAdapter().getItemCount() - 1) {
            return false;
        }
        for (int cut : cutIndex) {
            if (cut == position) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A cleared rect leaves no gap; otherwise size pixels go below the item for VERTICAL and
        // to its right for any other orientation value.
        if (!hasDivider(view, parent)) {
            outRect.setEmpty();
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            // The strip fills exactly the gap reserved in getItemOffsets, starting at the child's
            // bottom or right edge and spanning the child's width or height.
            if (orientation == LinearLayoutManager.VERTICAL) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            } else {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
