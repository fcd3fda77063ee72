package event;

/** RxBus event: the number of holdings shown for a market. */
public class HoldCountEvent {
    public final int count;
    public final String market;

    public HoldCountEvent(int count, String market) {
        this.count = count;
        this.market = market;
    }
}
