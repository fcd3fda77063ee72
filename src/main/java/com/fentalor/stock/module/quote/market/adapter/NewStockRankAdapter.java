/*
 * Fills the new-listing rank's nine value columns for the window rows that WindowRankAdapter hands
 * it. Columns 0 to 2 come from the row's prepared price and rate and the SortFields change text;
 * columns 3 to 8 read the quote data directly. Which columns show depends on the market given at
 * construction. A tap passes the adapter position, not the window index, to the item listener.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.RankItem;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.views.hvscroll.RankItemListener;

import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.ArrayList;

import quoteformat.ColorAmountFormatter;

/**
 * The new-listing rank (NEW_ALL): price, change rate and change, then the listing figures of the
 * quote (total change, first-day change and close, issue price, winning rate, grey-market change;
 * "--" when it has none); the last two show for hk only. Taps go to the item listener.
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
        // Replaces only the items and keeps the current offset and total, so the window stays
        // where the last setPageData put it.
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
                QuoteData d = item.quoteInfo.getQuote_data();
                // Columns 3 to 8 index this array at column - 3, so column 4 reads getFirst_roc;
                // missing quote data or a null value gives "--".
                Double value = d == null ? null : new Double[]{d.getTotal_roc(), d.getFirst_roc(), d.getFirst_close(),
                        d.getIssue_price(), d.getWinning_rate(), d.getGrey_roc()}[column - 3];
                if (value == null) {
                    return "--";
                }
                // Columns 5 and 6 (first close, issue price) use the quote's price base. Column 7
                // uses reBuildNum with 2 and columns 3, 4 and 8 use reBuildNumWidthSign with 2,
                // each followed by %.
                return column == 5 || column == 6 ? Utils.reBuildNum(item.quoteInfo.getPrice_base(), value)
                        : (column == 7 ? Utils.reBuildNum(2, value) : Utils.reBuildNumWidthSign(2, value)) + "%";
        }
    }

    @Override
    protected int columnColor(RankItem item, int column) {
        QuoteData d = item.quoteInfo.getQuote_data();
        if (column < 3 || d == null) {
            return item.color;
        }
        // Total, first-day and grey-market change take colorOf their own value, while the two
        // prices and the winning rate stay in the main text colour.
        return column == 3 ? ColorAmountFormatter.colorOf(d.getTotal_roc()) : column == 4 ? ColorAmountFormatter.colorOf(d.getFirst_roc())
                : column == 8 ? ColorAmountFormatter.colorOf(d.getGrey_roc()) : ResourceUtils.getColor(R.color.market_text_main);
    }

    @Override
    protected boolean columnVisible(int column) {
        // Winning rate and grey-market change show only when market is exactly "hk"; a null market
        // hides them.
        return column < 7 || "hk".equals(market);
    }

    @Override
    protected void onRowClick(int position) {
        if (itemListener != null) {
            itemListener.onItemClick(position);
        }
    }
}
