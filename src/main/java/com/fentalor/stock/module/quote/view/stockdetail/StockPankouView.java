/*
 * Renders an order book as text lines from a PankouResponse fetched on each quote. onQuote stores
 * the fetched book, and render rebuilds the text from that book and the current grade. This lets
 * updateGrade redraw without a new fetch.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.stockquote.api.response.PankouResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/** The order book: asks above bids, as many levels as the grade (5 at first) and the served depth allow. */
public class StockPankouView extends QuoteTextView {

    /**
     * Levels shown per side; a subclass may change it in its constructor, as the deeper view does
     * with 10.
     */
    private int grade = 5;
    /**
     * The last successful book; until the first fetch succeeds it is null and render does nothing.
     */
    private PankouResponse book;

    public StockPankouView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows this many levels a side. */
    public void updateGrade(int grade) {
        this.grade = grade;
        render();
    }

    @Override
    protected void onQuote(QuoteInfo info) {
        // The book is fetched again on every quote; only a successful reply with data replaces it,
        // and errors are ignored.
        replace(loader().getPankou(info.getStock().getId()).subscribe(response -> {
            if (response.isSuccess() && response.getData() != null) {
                book = response.getData();
                render();
            }
        }, e -> { }));
    }

    private void render() {
        if (book == null || book.bids == null || book.asks == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Example: grade 5 and 3 asks print Ask 3, Ask 2, Ask 1, so the best ask sits just above
        // Bid 1.
        int asks = Math.min(grade, book.asks.size());
        for (int i = asks - 1; i >= 0; i--) {
            line(text, "Ask " + (i + 1), book.asks, i);
        }
        for (int i = 0; i < Math.min(grade, book.bids.size()); i++) {
            line(text, "Bid " + (i + 1), book.bids, i);
        }
        // trim drops the newline after the last line.
        setText(text.toString().trim());
    }

    private void line(StringBuilder text, String label, List<PankouResponse.Level> side, int i) {
        PankouResponse.Level level = side.get(i);
        text.append(label).append("  ").append(price(level.price, book.priceBase)).append("  ")
                .append(level.volume).append(" (").append(level.count).append(")\n");
    }
}
