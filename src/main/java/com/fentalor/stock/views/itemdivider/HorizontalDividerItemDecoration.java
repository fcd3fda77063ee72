/*
 * Builds, through its Builder, a decoration that leaves size pixels under each item of a vertical
 * list but the last, and paints a line there. The decoration copies color, thickness and margins
 * when built, so changing the Builder afterwards affects only decorations built later.
 * getItemOffsets and onDraw apply the same skip rule: the last adapter item and views with no
 * adapter position.
 */
package com.fentalor.stock.views.itemdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal line between the rows of a vertical list, inset by the left and right margins.
 * Default size 1dp.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int marginLeft;
    private final int marginRight;

    private HorizontalDividerItemDecoration(Builder b) {
        paint.setColor(b.color);
        size = b.size;
        marginLeft = b.marginLeft;
        marginRight = b.marginRight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == parent.getAdapter().getItemCount() - 1;
        // Only the bottom edge is offset, so rows stay flush left and right and the line is drawn
        // in this gap.
        outRect.set(0, 0, 0, last || position == RecyclerView.NO_POSITION ? 0 : size);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == parent.getAdapter().getItemCount() - 1) {
                continue;
            }
            // The line runs across the list's padded width rather than the child's, and the
            // margins are measured from the padding. On a 400px list with 16px padding and
            // margin(10, 0) it spans x 26 to 384.
            c.drawRect(parent.getPaddingLeft() + marginLeft, child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight() - marginRight, child.getBottom() + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Replaced by color or colorResId.
         */
        private int color = 0xFFE5E5E5;
        private int size;
        private int marginLeft;
        private int marginRight;

        public Builder(Context context) {
            this.context = context;
            // The default thickness is 1dp truncated to whole pixels. sizeResId replaces it with a
            // dimension rounded to whole pixels, never zero for a nonzero value.
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        }

        /**
         * Takes a resolved color int, not a resource id; ids go through colorResId.
         */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder colorResId(int colorRes) {
            return color(ContextCompat.getColor(context, colorRes));
        }

        public Builder sizeResId(int dimenRes) {
            size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public Builder margin(int left, int right) {
            marginLeft = left;
            marginRight = right;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
