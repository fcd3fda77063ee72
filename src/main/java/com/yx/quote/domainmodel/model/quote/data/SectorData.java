package com.yx.quote.domainmodel.model.quote.data;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A plate's breadth: its leading member (the highest change rate) and how many members rose,
 * fell or stayed flat.
 */
public class SectorData {

    private QuoteInfo leadStock;
    private int riseCount;
    private int fallCount;
    private int flatCount;

    public QuoteInfo getLeadStock() {
        return leadStock;
    }

    public int getRiseCount() {
        return riseCount;
    }

    public int getFallCount() {
        return fallCount;
    }

    public int getFlatCount() {
        return flatCount;
    }
}
