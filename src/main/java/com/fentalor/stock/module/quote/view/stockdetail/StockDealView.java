/*
 * On each quote that shouldRequest lets through, asks for the stock's deal statistics and replaces
 * any earlier request. It shows the five price levels with the most volume, one per line as the
 * price, then bought / sold / neutral.
 */
package com.fentalor.stock.module.quote.view.stockdetail;

import android.content.Context;
import android.util.AttributeSet;

import com.fentalor.stock.module.quote.stockquote.tickanddeal.DealStatistics;
import com.fentalor.stock.module.quote.stockquote.tickanddeal.TickDealLoader;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The day's deals by price (the five busiest prices: bought, sold, neutral), asked again when flagged or when the quote moves on. */
public class StockDealView extends QuoteTextView {

    private final TickDealLoader dealLoader = new TickDealLoader();

    public StockDealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onQuote(QuoteInfo info) {
        if (!shouldRequest(info)) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("id", info.getStock().getId());
        body.put("periodType", 3);
        body.put("mode", 1);
        // Errors and unsuccessful responses leave the text as it was.
        replace(dealLoader.statistics(body).subscribe(response -> {
            DealStatistics deals = response.getData();
            if (response.isSuccess() && deals != null && deals.prices != null) {
                // Sorted on a copy, so the response list keeps its order.
                List<DealStatistics.PriceLevel> levels = new ArrayList<>(deals.prices);
                // Descending by total volume, and Long.compare avoids the overflow a subtraction
                // could give. Totals of 10, 40 and 25 come out as 40, 25, 10.
                levels.sort((a, b) -> Long.compare(b.buy + b.sell + b.neutral, a.buy + a.sell + a.neutral));
                StringBuilder text = new StringBuilder();
                for (DealStatistics.PriceLevel level : levels.subList(0, Math.min(5, levels.size()))) {
                    // The price is printed with priceBase decimals, so 12.34 with a priceBase of 3
                    // gives 12.340.
                    text.append(price(level.price, deals.priceBase)).append("  ").append(level.buy).append(" / ")
                            .append(level.sell).append(" / ").append(level.neutral).append('\n');
                }
                setText(text.toString().trim());
            }
        }, e -> { }));
    }
}
