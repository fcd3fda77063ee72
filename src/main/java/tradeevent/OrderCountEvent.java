package tradeevent;

/** RxBus event: today's order rows of a market were counted (all rows, working orders). */
public class OrderCountEvent {
    public final int total;
    public final int now;
    public final String market;

    public OrderCountEvent(int total, int now, String market) {
        this.total = total;
        this.now = now;
        this.market = market;
    }
}
