package event;

import com.yx.quote.domainmodel.model.Stock;

/** RxBus event: a stock was picked in a stock filter (null: all stocks). */
public class StockSelectedEvent {
    private final Stock stock;

    public StockSelectedEvent(Stock stock) {
        this.stock = stock;
    }

    public Stock getStock() {
        return stock;
    }
}
