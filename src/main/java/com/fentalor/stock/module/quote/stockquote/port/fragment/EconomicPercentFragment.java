package com.fentalor.stock.module.quote.stockquote.port.fragment;

import com.fentalor.stock.module.quote.stockquote.api.response.BrokerTradeResponse;

import java.util.Locale;

/** The same broker figures as each broker's share of the day's volume (bought plus sold over twice the volume). */
public class EconomicPercentFragment extends EconomicBuySellFragment {

    @Override
    protected String row(BrokerTradeResponse.Row row, long total) {
        return String.format(Locale.US, "%s   %.2f%%", row.name, total == 0 ? 0 : (row.buy + row.sell) * 50.0 / total);
    }
}
