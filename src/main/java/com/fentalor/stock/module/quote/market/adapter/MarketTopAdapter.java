/*
 * Turns the stocks of an IndexCards source into fixed-width index cards. The list from getStocks
 * gives the card count and, by position, the stock each card binds. getQuote and getTrend then
 * supply that stock's quote and intraday trend. Either constructor stores its page or item only as
 * an IndexCards, so nothing else is read from it. The list is read on every bind and count, so a
 * change to it needs a notify call on this adapter to stay in step.
 */
package com.fentalor.stock.module.quote.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.market.IndexCards;
import com.fentalor.stock.bean.market.IndexPage;
import com.fentalor.stock.bean.market.MarketIndexItem;
import com.fentalor.stock.views.trend.TrendView;
import com.yx.basic.utils.UIUtil;
import com.yx.basic.utils.Utils;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import quoteformat.ColorAmountFormatter;

/**
 * The index cards of a market page, three across: name, price, change rate and the intraday
 * trend of each index.
 */
public class MarketTopAdapter extends RecyclerView.Adapter<MarketTopAdapter.CardHolder> {
    private final Context context;
    private final IndexCards cards;

    public MarketTopAdapter(Context context, IndexPage page) {
        this.context = context;
        this.cards = page;
    }

    public MarketTopAdapter(Context context, MarketIndexItem item) {
        this.context = context;
        this.cards = item;
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_index_card, parent, false);
        // Sizes each card to a third of the screen less 8 dp, so three fit across; on a 1080 px
        // screen at density 3 that is (1080 - 24) / 3 = 352 px.
        view.getLayoutParams().width = (UIUtil.getWindowScreenWidth(context) - UIUtil.dip2px(8)) / 3;
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Stock stock = cards.getStocks().get(position);
        QuoteInfo quote = cards.getQuote(stock);
        // Prefers the quote's own stock name and falls back to the listed stock's name while the
        // quote, its stock or its name is missing.
        holder.name.setText(quote != null && quote.getStock() != null && quote.getStock().getName() != null
                ? quote.getStock().getName() : stock.getName());
        if (quote != null && quote.getQuote_data() != null) {
            // Price and change rate share the one colour picked from the quote's change.
            int color = ColorAmountFormatter.getChangeColor(quote);
            holder.price.setText(Utils.reBuildNum(quote.getPrice_base(), quote.getQuote_data().getNow()));
            holder.price.setTextColor(color);
            holder.roc.setText(ColorAmountFormatter.formatChange(quote));
            holder.roc.setTextColor(color);
        } else {
            // Without quote data both figures show a placeholder, while the trend below is still
            // set from whatever getTrend returns.
            holder.price.setText("--");
            holder.roc.setText("--");
        }
        holder.trend.setData(cards.getTrend(stock));
    }

    @Override
    public int getItemCount() {
        return cards.getStocks().size();
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final TextView roc;
        final TrendView trend;

        CardHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_index_name);
            price = view.findViewById(R.id.tv_index_price);
            roc = view.findViewById(R.id.tv_index_roc);
            trend = view.findViewById(R.id.v_trend);
        }
    }
}
