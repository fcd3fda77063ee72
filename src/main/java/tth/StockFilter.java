package tth;

/** RxBus event: the quote page's filters changed, so its views load their data again. */
public class StockFilter {
}
