package com.yx.quote.domainmodel.model.quote.data;

import java.util.List;

/**
 * How a security's holdings spread over prices (chip distribution), one list per day.
 */
public class ChipDistributionData {

    private List<ListData> list;

    public List<ListData> getList() {
        return list;
    }

    /** One day's distribution: the share of holdings at each price, and the average cost. */
    public static class ListData {

        private long date;
        private double avgCost;
        private List<double[]> chips;

        public long getDate() {
            return date;
        }

        public double getAvgCost() {
            return avgCost;
        }

        /** Pairs of (price, share of holdings in percent). */
        public List<double[]> getChips() {
            return chips;
        }
    }
}
