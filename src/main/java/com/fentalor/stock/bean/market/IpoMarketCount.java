package com.fentalor.stock.bean.market;

/**
 * Today's IPO counts: open for subscription, allotment results published, listing today, waiting
 * to list, and grey-market trading today.
 */
public class IpoMarketCount {
    private String applying;
    private String publish;
    private String list;
    private String waitListing;
    private String grey;

    public String getApplying() {
        return applying;
    }

    public String getPublish() {
        return publish;
    }

    public String getList() {
        return list;
    }

    public String getWaitListing() {
        return waitListing;
    }

    public String getGrey() {
        return grey;
    }
}
