/*
 * Carries one valuation metric as a daily series for a band chart. Each day has its value, the
 * mean, and the upper and lower bounds of a one-deviation band.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import java.util.List;

/** A valuation metric by day, latest first, with its mean and one-deviation range; updateTime yyyyMMddHHmmssSSS. */
public class ValuationResponse {

    /**
     * Latest day first, so index 0 is the most recent day.
     */
    private List<ListBean> beanList;
    private long updateTime;

    public List<ListBean> getBeanList() {
        return beanList;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public static class ListBean {
        private long date;
        private double value;
        private double mean;
        /**
         * Both bounds are sent per day and are not derived here from mean.
         */
        private double stdUp;
        private double stdDown;

        public long getDate() {
            return date;
        }

        public double getValue() {
            return value;
        }

        public double getMean() {
            return mean;
        }

        public double getStdUp() {
            return stdUp;
        }

        public double getStdDown() {
            return stdDown;
        }
    }
}
