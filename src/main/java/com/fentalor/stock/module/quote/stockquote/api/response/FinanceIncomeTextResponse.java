/*
 * Holds one income statement and, apart from it, the year-on-year change of each of its ten
 * values. Each change field has its value's name plus a Yoy suffix. All values are Double objects,
 * so any field missing from the payload stays null; callers must check for null before unboxing.
 * The statement inherits its end date and currency from BaseFinance, and the text screen draws its
 * date and unit from there.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

/**
 * An income statement (margins and returns in percent) and its year-on-year changes. Values are null when not reported.
 */
public class FinanceIncomeTextResponse {
    private IncomeBean incomeBean;
    private YearOnYear yearOnYear;

    public IncomeBean getIncomeBean() {
        return incomeBean;
    }

    public YearOnYear getYearOnYear() {
        return yearOnYear;
    }

    /**
     * Ten values, each of which may be null on its own. BaseFinaceListFragment declares row views
     * for eight of them, all except ebitda and ebitdaMargin.
     */
    public static class IncomeBean extends BaseFinance {
        private Double totalRevenues;
        private Double grossProfit;
        private Double grossMargin;
        /**
         * Neither ebitda nor ebitdaMargin has a matching text view in BaseFinaceListFragment's
         * income rows.
         */
        private Double ebitda;
        private Double ebitdaMargin;
        private Double netIncome;
        private Double netIncomeMargin;
        private Double roa;
        private Double roe;
        /**
         * The last of the ten values. Its change, epsYoy, is a percent like the other changes.
         */
        private Double eps;

        public Double getTotalRevenues() {
            return totalRevenues;
        }

        public Double getGrossProfit() {
            return grossProfit;
        }

        public Double getGrossMargin() {
            return grossMargin;
        }

        public Double getEbitda() {
            return ebitda;
        }

        public Double getEbitdaMargin() {
            return ebitdaMargin;
        }

        public Double getNetIncome() {
            return netIncome;
        }

        public Double getNetIncomeMargin() {
            return netIncomeMargin;
        }

        public Double getRoa() {
            return roa;
        }

        public Double getRoe() {
            return roe;
        }

        public Double getEps() {
            return eps;
        }
    }

    /** Each value's change on the same period a year before, in percent. */
    public static class YearOnYear {
        /**
         * One change per IncomeBean value. For a value that is already a percent, such as
         * grossMargin, the change is still a percent change and not a difference in points as the
         * field stands. BaseFinaceListFragment prints these with setYoyText.
         */
        private Double totalRevenuesYoy;
        private Double grossProfitYoy;
        private Double grossMarginYoy;
        private Double ebitdaYoy;
        private Double ebitdaMarginYoy;
        private Double netIncomeYoy;
        private Double netIncomeMarginYoy;
        private Double roaYoy;
        private Double roeYoy;
        private Double epsYoy;

        public Double getTotalRevenuesYoy() {
            return totalRevenuesYoy;
        }

        public Double getGrossProfitYoy() {
            return grossProfitYoy;
        }

        public Double getGrossMarginYoy() {
            return grossMarginYoy;
        }

        public Double getEbitdaYoy() {
            return ebitdaYoy;
        }

        public Double getEbitdaMarginYoy() {
            return ebitdaMarginYoy;
        }

        public Double getNetIncomeYoy() {
            return netIncomeYoy;
        }

        public Double getNetIncomeMarginYoy() {
            return netIncomeMarginYoy;
        }

        public Double getRoaYoy() {
            return roaYoy;
        }

        public Double getRoeYoy() {
            return roeYoy;
        }

        public Double getEpsYoy() {
            return epsYoy;
        }
    }
}
