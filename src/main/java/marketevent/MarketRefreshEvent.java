package marketevent;

/**
 * Posted on the RxBus when the user pulls a market page to refresh; the rank pages below it reload.
 */
public class MarketRefreshEvent {
}
