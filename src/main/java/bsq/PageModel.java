package bsq;

/**
 * What the stock page's quote tab shows, from the stock and the level its quote was served at:
 * realtime or delayed ticks, the broker queue, and whether the capital-flow and analysis sections
 * sit inside it (the stock page shows those as tabs of their own, so they do not).
 */
public class PageModel {

    private final boolean realtime;
    private final boolean brokerQueue;
    private final boolean analyzeVisible;
    private final boolean cashFlowVisible;

    public PageModel(boolean realtime, boolean brokerQueue, boolean analyzeVisible, boolean cashFlowVisible) {
        this.realtime = realtime;
        this.brokerQueue = brokerQueue;
        this.analyzeVisible = analyzeVisible;
        this.cashFlowVisible = cashFlowVisible;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public boolean isBrokerQueue() {
        return brokerQueue;
    }

    public boolean isAnalyzeVisible() {
        return analyzeVisible;
    }

    public boolean isCashFlowVisible() {
        return cashFlowVisible;
    }
}
