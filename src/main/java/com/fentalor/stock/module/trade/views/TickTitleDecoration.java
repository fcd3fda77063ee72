/*
 * Leaves a band above each title row and paints a header into it. getItemOffsets reserves the
 * band's height as top offset, and onDraw fills it with background and text for each visible
 * child. Both map a view's adapter position into the items list through itemAt, so that list must
 * stay in step with the adapter's data.
 */
package com.fentalor.stock.module.trade.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;

import java.util.List;

/**
 * Draws a header (e.g. a date) above each row the subclass calls a title item, in the space the
 * decoration keeps free above it. The rows are read from the list given, which is the adapter's.
 */
public abstract class TickTitleDecoration extends RecyclerView.ItemDecoration {

    private final List<?> items;
    private final int height;
    private final int padding;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TickTitleDecoration(Context context, List<?> items) {
        this.items = items;
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp converted to pixels and truncated: at density 3 the band is 96 px, the text
        // inset 48 px and the text 39 px.
        height = (int) (32 * density);
        padding = (int) (16 * density);
        background.setColor(ContextCompat.getColor(context, R.color.colorForeground));
        text.setColor(ContextCompat.getColor(context, R.color.textColorSecond));
        text.setTextSize(13 * density);
    }

    public abstract String getTitle(Object item);

    public abstract boolean isTitleItem(Object item);

    private Object itemAt(int position) {
        // Positions outside the list, including -1 for views with no adapter position, give null
        // and are treated as plain rows.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        Object item = itemAt(parent.getChildAdapterPosition(view));
        // Only the top edge is offset; the other sides stay 0.
        outRect.set(0, item != null && isTitleItem(item) ? height : 0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Object item = itemAt(parent.getChildAdapterPosition(child));
            if (item == null || !isTitleItem(item)) {
                continue;
            }
            // The band's bottom edge is the child's top, so the band fills exactly the offset
            // reserved above it.
            int bottom = child.getTop();
            canvas.drawRect(parent.getPaddingLeft(), bottom - height, parent.getWidth() - parent.getPaddingRight(), bottom, background);
            String title = getTitle(item);
            // The baseline sits (height − textSize) / 2 above the child's top: with 96 and 39 px
            // that is 28.5 px. A null title draws as empty text.
            canvas.drawText(title == null ? "" : title, parent.getPaddingLeft() + padding,
                    bottom - (height - text.getTextSize()) / 2f, text);
        }
    }
}
