package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;

import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.module.quote.stockquote.StockDetailActivity;

import java.util.ArrayList;

/**
 * The Stock Connect rank by change rate: 15 value columns under the sortable header (change,
 * change rate, volume, ..., amount at column 5, amplitude at 10; the columns whose values the
 * quote does not carry show "--"). Delayed quotes tag each name; a tap opens the stock page
 * paging through the window.
 */
public class RankByRocAdapter extends WindowRankAdapter {
    private boolean delayed;
    private boolean limited;

    public RankByRocAdapter(Context context) {
        super(context);
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public void updateData(int offset, int total, ArrayList<RankItem> items) {
        setWindow(offset, limited ? Math.min(total, items.size()) : total, items);
    }

    @Override
    protected int columnCount() {
        return 15;
    }

    @Override
    protected String columnText(RankItem item, int column) {
        switch (column) {
            case 0:
                return SortFields.text(item, 2);
            case 1:
                return item.changeRate;
            case 2:
                return SortFields.text(item, 4);
            case 5:
                return SortFields.text(item, 5);
            case 10:
                return SortFields.text(item, 6);
            default:
                return "--";
        }
    }

    @Override
    protected void onRowClick(int position) {
        ArrayList<String> ids = new ArrayList<>();
        for (RankItem item : items) {
            ids.add(item.stock.getId());
        }
        if (!ids.isEmpty() && getRankItem(position) != null) {
            StockDetailActivity.startActivity(context, ids, getDataIndex(position));
        }
    }
}
