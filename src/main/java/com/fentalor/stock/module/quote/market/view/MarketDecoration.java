package com.fentalor.stock.module.quote.market.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.bean.market.SectionTitle;

import java.util.List;

/**
 * Spacing of a market list: a gap above each section header (the list is the one the adapter
 * shows).
 */
public class MarketDecoration extends RecyclerView.ItemDecoration {
    private final List list;

    public MarketDecoration(List list) {
        this.list = list;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position > 0 && position < list.size() && list.get(position) instanceof SectionTitle) {
            outRect.top = (int) (8 * view.getResources().getDisplayMetrics().density);
        }
    }
}
