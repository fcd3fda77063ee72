/*
 * Stacks a text block of day figures above a refresh label. The figures arrive only through
 * quoteInfoObserver, which the owner must observe on a LiveData of QuoteInfo. Each quote reformats
 * every figure.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.fentalor.stock.R;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;
import com.yx.quote.domainmodel.model.quote.data.QuoteData;

import java.util.Locale;

/** The basic quote: open, high, low, previous close, volume, amount, amplitude; quoteRefreshView asks again. */
public class StockQuoteBasicView extends LinearLayout {

    /**
     * A single method reference kept for the view's life, so the same observer can be both added
     * and removed.
     */
    public final Observer<QuoteInfo> quoteInfoObserver = this::onQuote;
    /**
     * Public and given no click handling here; the owner attaches the action.
     */
    public final TextView quoteRefreshView;
    private final TextView figures;

    public StockQuoteBasicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        figures = new TextView(context);
        quoteRefreshView = new TextView(context);
        quoteRefreshView.setText(R.string.quote_refresh);
        quoteRefreshView.setTextColor(getResources().getColor(R.color.colorPrimary, null));
        addView(figures);
        addView(quoteRefreshView);
    }

    private void onQuote(QuoteInfo info) {
        QuoteData q = info.getQuote_data();
        // A negative price base is clamped to 0 before the prices are formatted.
        int base = Math.max(0, info.getPrice_base());
        // Volume goes through %d, so getVolume must return an integral type or format throws.
        // Amount prints with no decimals and amplitude with two, e.g. 3.456 gives "3.46%".
        figures.setText(String.format(Locale.US,
                "Open %s  High %s  Low %s\nPrev close %s  Volume %d\nAmount %.0f  Amplitude %.2f%%",
                QuoteTextView.price(q.getOpen(), base), QuoteTextView.price(q.getHigh(), base),
                QuoteTextView.price(q.getLow(), base), QuoteTextView.price(q.getPclose(), base),
                q.getVolume(), q.getAmount(), q.getAmplitude()));
    }

    /** The figures shown. */
    public CharSequence getFigures() {
        return figures.getText();
    }
}
