package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/** One page of daily southbound holdings, latest first; the next page starts at nextPageRef. */
public class GGTHoldRatioResponse {

    private List<Item> list;
    private int nextPageRef;
    private boolean hasMore;

    public List<Item> getList() {
        return list;
    }

    public int getNextPageRef() {
        return nextPageRef;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /** A day (yyyyMMdd): shares held, their share of the issued shares in percent, the close. */
    public static class Item {
        public long date;
        public long held;
        public double ratio;
        public double close;
    }
}
