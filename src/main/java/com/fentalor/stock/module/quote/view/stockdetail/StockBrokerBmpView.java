/*
 * On each quote that shouldRequest lets through, asks the loader for the stock's broker trades and
 * cancels any earlier request. It lists one broker per line as the name and buy minus sell.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.stockquote.api.response.BrokerTradeResponse;
import com.yx.basic.utils.log.YXLog;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/** Below quote level 2: the brokers' net buying of the day, asked again when flagged or when the quote moves on. */
public class StockBrokerBmpView extends QuoteTextView {


    public StockBrokerBmpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onQuote(QuoteInfo info) {
        if (!shouldRequest(info)) {
            return;
        }
        replace(loader().getBrokerTrade(info.getStock().getId()).subscribe(response -> {
            if (response.isSuccess() && response.getData() != null && response.getData().list != null) {
                StringBuilder text = new StringBuilder();
                for (BrokerTradeResponse.Row row : response.getData().list) {
                    // Buy 500 and sell 800 give -300; trim drops the final newline.
                    text.append(row.name).append("  ").append(row.buy - row.sell).append('\n');
                }
                setText(text.toString().trim());
            }
        }, e -> YXLog.e("StockBrokerBmpView", "broker trade load failed", e)));
    }
}
