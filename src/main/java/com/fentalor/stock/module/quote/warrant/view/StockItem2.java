/*
 * A horizontal header row of three text views, where the name takes the spare width and price and
 * change wrap their content. setStockInfo shows the stock's name and upper-cased id and blanks
 * price and change. bindRealtimeData then fills price and change from the stream's single
 * QuoteInfo, taking text and colours from ColorAmountFormatter. It leaves the row untouched when
 * the info or its quote data is absent.
 */
package com.fentalor.stock.module.quote.warrant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.stream.RealtimeStream;

import quoteformat.ColorAmountFormatter;

/**
 * The warrant screen's underlying header: name and code, price and change from its quote.
 */
public class StockItem2 extends LinearLayout {

    private final TextView nameView;
    private final TextView priceView;
    private final TextView changeView;

    public StockItem2(Context context) {
        this(context, null);
    }

    public StockItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = add(context, 1);
        priceView = add(context, 0);
        changeView = add(context, 0);
    }

    /**
     * Weight 0 gives a wrap-content view; any other weight gives zero width, so the view shares
     * the row's leftover space, as the name view does with weight 1.
     */
    private TextView add(Context context, int weight) {
        TextView view = new TextView(context);
        view.setPadding(0, 0, 24, 0);
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setStockInfo(Stock stock) {
        // A null stock clears the text, and a null name drops the name and its trailing space,
        // leaving only the upper-cased id.
        nameView.setText(stock == null ? "" : (stock.getName() == null ? "" : stock.getName() + " ") + stock.getId().toUpperCase());
        priceView.setText(ColorAmountFormatter.EMPTY);
        changeView.setText(ColorAmountFormatter.EMPTY);
    }

    public void bindRealtimeData(RealtimeStream stream) {
        QuoteInfo info = stream.getSingleInfo();
        if (info == null || info.getQuote_data() == null) {
            return;
        }
        if (info.getStock() != null) {
            // The name is refreshed only when the quote carries a stock.
            nameView.setText((info.getStock().getName() == null ? "" : info.getStock().getName() + " ") + info.getStock().getId().toUpperCase());
        }
        priceView.setText(ColorAmountFormatter.formatPrice(info));
        priceView.setTextColor(ColorAmountFormatter.getRiseColor(info));
        changeView.setText(ColorAmountFormatter.formatChange(info));
        changeView.setTextColor(ColorAmountFormatter.getChangeColor(info));
    }

    public CharSequence getPriceText() {
        return priceView.getText();
    }
}
