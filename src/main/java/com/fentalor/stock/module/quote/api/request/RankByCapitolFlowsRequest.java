package com.fentalor.stock.module.quote.api.request;

/**
 * One page of Stock Connect stocks ranked by net flow: northbound (into "hs"/"sh"/"sz") or
 * southbound, a trade day (epoch ms; 0 = the latest), the page, the sort field (0 net shares,
 * 1 net amount, 2 ratio) and its order.
 */
public class RankByCapitolFlowsRequest {
    public final boolean isNorth;
    public final String market;
    public final long tradeDay;
    public final int offset;
    public final int count;
    public final int sortField;
    public final boolean asc;

    public RankByCapitolFlowsRequest(Boolean isNorth, String market, Long tradeDay, Integer offset,
                                     Integer count, Integer sortField, Boolean asc) {
        this.isNorth = isNorth;
        this.market = market;
        this.tradeDay = tradeDay;
        this.offset = offset;
        this.count = count;
        this.sortField = sortField;
        this.asc = asc;
    }
}
