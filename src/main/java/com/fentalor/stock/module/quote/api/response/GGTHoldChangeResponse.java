package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/** The day-on-day changes of the southbound holdings, latest first. */
public class GGTHoldChangeResponse {

    private List<Item> list;

    public List<Item> getList() {
        return list;
    }

    /** A day (yyyyMMdd): the change in shares held and in their share (percent points). */
    public static class Item {
        public long date;
        public long change;
        public double ratioChange;
    }
}
