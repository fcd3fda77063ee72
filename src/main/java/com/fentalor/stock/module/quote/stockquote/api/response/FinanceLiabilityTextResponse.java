/*
 * Holds one balance sheet and, apart from it, the year-on-year change of each of its seven values.
 * Each change field has its value's name plus a Yoy suffix. Values are Double objects, so a field
 * missing from the payload stays null, and unboxing it directly would throw a
 * NullPointerException. The sheet inherits its end date and currency from BaseFinance.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

/**
 * A balance sheet (ratios in percent) and its year-on-year changes. Values are null when not reported.
 */
public class FinanceLiabilityTextResponse {
    private LiabilityBean liabilityBean;
    private YearOnYear yearOnYear;

    public LiabilityBean getLiabilityBean() {
        return liabilityBean;
    }

    public YearOnYear getYearOnYear() {
        return yearOnYear;
    }

    /**
     * Seven values, each matched one to one by a value/yoy pair of text views in
     * BaseFinaceListFragment's liability rows.
     */
    public static class LiabilityBean extends BaseFinance {
        private Double totalCurrentAssets;
        private Double totalCurrentLiabilities;
        /**
         * currentRatio and totalLiabilitiesRatio are sent as ratios in percent. This class does
         * not compute them from the totals beside them.
         */
        private Double currentRatio;
        private Double totalAssets;
        private Double totalLiabilities;
        private Double totalLiabilitiesRatio;
        private Double totalEquity;

        public Double getTotalCurrentAssets() {
            return totalCurrentAssets;
        }

        public Double getTotalCurrentLiabilities() {
            return totalCurrentLiabilities;
        }

        public Double getCurrentRatio() {
            return currentRatio;
        }

        public Double getTotalAssets() {
            return totalAssets;
        }

        public Double getTotalLiabilities() {
            return totalLiabilities;
        }

        public Double getTotalLiabilitiesRatio() {
            return totalLiabilitiesRatio;
        }

        public Double getTotalEquity() {
            return totalEquity;
        }
    }

    /** Each value's change on the same period a year before, in percent. */
    public static class YearOnYear {
        /**
         * One change per LiabilityBean value, each of which may be null on its own. The two ratio
         * fields also have percent changes here.
         */
        private Double totalCurrentAssetsYoy;
        private Double totalCurrentLiabilitiesYoy;
        private Double currentRatioYoy;
        private Double totalAssetsYoy;
        private Double totalLiabilitiesYoy;
        private Double totalLiabilitiesRatioYoy;
        private Double totalEquityYoy;

        public Double getTotalCurrentAssetsYoy() {
            return totalCurrentAssetsYoy;
        }

        public Double getTotalCurrentLiabilitiesYoy() {
            return totalCurrentLiabilitiesYoy;
        }

        public Double getCurrentRatioYoy() {
            return currentRatioYoy;
        }

        public Double getTotalAssetsYoy() {
            return totalAssetsYoy;
        }

        public Double getTotalLiabilitiesYoy() {
            return totalLiabilitiesYoy;
        }

        public Double getTotalLiabilitiesRatioYoy() {
            return totalLiabilitiesRatioYoy;
        }

        public Double getTotalEquityYoy() {
            return totalEquityYoy;
        }
    }
}
