package event;

import com.yx.quote.domainmodel.model.Stock;

/** A stock picked on the search screen for the screen that asked for one. */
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
