/*
 * Holds one cash-flow statement and, apart from it, the year-on-year change of each of its four
 * amounts. Each change field has its amount's name plus a Yoy suffix. Every value is a Double
 * object, so a field missing from the payload stays null, and unboxing it straight into a double
 * would throw a NullPointerException.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

/**
 * A cash-flow statement and its year-on-year changes. Values are null when not reported.
 */
public class FinanceCashTextResponse {
    private CashBean cashBean;
    private YearOnYear yearOnYear;

    public CashBean getCashBean() {
        return cashBean;
    }

    public YearOnYear getYearOnYear() {
        return yearOnYear;
    }

    /**
     * Inherits endDate, currencyName and currencyType from BaseFinance, so the section's date and
     * currency come from the same object as its four amounts.
     */
    public static class CashBean extends BaseFinance {
        private Double cashFromOperations;
        private Double cashFromInvesting;
        private Double cashFromFinancing;
        private Double netChangeInCash;

        public Double getCashFromOperations() {
            return cashFromOperations;
        }

        public Double getCashFromInvesting() {
            return cashFromInvesting;
        }

        public Double getCashFromFinancing() {
            return cashFromFinancing;
        }

        public Double getNetChangeInCash() {
            return netChangeInCash;
        }
    }

    /** Each value's change on the same period a year before, in percent. */
    public static class YearOnYear {
        /**
         * A null change is separate from its amount: an amount can be reported while its change is
         * null, and the reverse.
         */
        private Double cashFromOperationsYoy;
        private Double cashFromInvestingYoy;
        private Double cashFromFinancingYoy;
        private Double netChangeInCashYoy;

        public Double getCashFromOperationsYoy() {
            return cashFromOperationsYoy;
        }

        public Double getCashFromInvestingYoy() {
            return cashFromInvestingYoy;
        }

        public Double getCashFromFinancingYoy() {
            return cashFromFinancingYoy;
        }

        public Double getNetChangeInCashYoy() {
            return netChangeInCashYoy;
        }
    }
}
