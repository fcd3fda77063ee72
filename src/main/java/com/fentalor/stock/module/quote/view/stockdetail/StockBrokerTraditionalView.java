/*
 * Asks for the order book on every quote it receives, without the shouldRequest check, and each
 * request replaces the one before. It shows the bid and ask broker lists joined by commas.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.stockquote.api.response.PankouResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/** The HK broker queue of the best bid and ask (served from quote level 2). */
public class StockBrokerTraditionalView extends QuoteTextView {

    public StockBrokerTraditionalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onQuote(QuoteInfo info) {
        replace(loader().getPankou(info.getStock().getId()).subscribe(response -> {
            PankouResponse book = response.getData();
            // Both lists must be present; otherwise, and on any error, the text is left as it was.
            if (response.isSuccess() && book != null && book.bidBrokers != null && book.askBrokers != null) {
                setText("Bid brokers: " + TextUtils.join(", ", book.bidBrokers)
                        + "\nAsk brokers: " + TextUtils.join(", ", book.askBrokers));
            }
        }, e -> { }));
    }
}
