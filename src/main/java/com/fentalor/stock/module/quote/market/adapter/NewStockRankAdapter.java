package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;

import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.views.hvscroll.RankItemListener;

import java.util.ArrayList;

/**
 * The new-listing rank (NEW_ALL): price, change rate and change, then the listing columns whose
 * values the quote does not carry ("--"); the last two (winning rate, grey-market change) show
 * for hk only. Taps go to the item listener.
 */
public class NewStockRankAdapter extends WindowRankAdapter {
    private final int level;
    private final String market;
    private RankItemListener itemListener;

    public NewStockRankAdapter(Context context, int level, String market) {
        super(context);
        this.level = level;
        this.market = market;
    }

    public void setItemListener(RankItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setDataList(ArrayList items) {
        setWindow(offset, total, items);
    }

    public void setPageData(int offset, int total, ArrayList items) {
        setWindow(offset, total, items);
    }

    @Override
    protected int columnCount() {
        return 9;
    }

    @Override
    protected String columnText(RankItem item, int column) {
        switch (column) {
            case 0:
                return item.price;
            case 1:
                return item.changeRate;
            case 2:
                return SortFields.text(item, 2);
            default:
                return "--";
        }
    }

    @Override
    protected boolean columnVisible(int column) {
        return column < 7 || "hk".equals(market);
    }

    @Override
    protected void onRowClick(int position) {
        if (itemListener != null) {
            itemListener.onItemClick(position);
        }
    }
}
