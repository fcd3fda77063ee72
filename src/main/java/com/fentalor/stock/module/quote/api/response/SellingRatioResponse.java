package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/** One page of daily short-selling figures, latest first; the next page starts at nextPageRef. */
public class SellingRatioResponse {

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

    /** A day (yyyyMMdd): shares sold short, the day's volume, their ratio in percent, the close. */
    public static class Item {
        public long date;
        public long shortVolume;
        public long volume;
        public double ratio;
        public double close;
    }
}
