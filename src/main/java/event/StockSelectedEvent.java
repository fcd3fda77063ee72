package event;

import com.yx.quote.domainmodel.model.Stock;

/** RxBus event: a stock picked on the search screen or in a stock filter (null: all stocks). */
public class StockSelectedEvent {
    private final Stock stock;
    private boolean marketLimited;

    public StockSelectedEvent(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }

    /** Whether the search was limited to the caller's market. */
    public boolean isMarketLimited() {
        return marketLimited;
    }

    public void setMarketLimited(boolean marketLimited) {
        this.marketLimited = marketLimited;
    }
}
