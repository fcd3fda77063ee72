/*
 * One parsed page of coming result dates. The caller pages by sending nextPageRef back while
 * hasMore is true, and each entry keeps its date and period as the strings sent.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/** One page of coming results of underlyings with derivatives; nextPageRef asks for the next page. */
public class FinancialReportResponse {

    private List<FinancialReportListBean> list;
    /**
     * Only used while hasMore is true; being an int, it reads 0 when the response leaves it out.
     */
    private int nextPageRef;
    private boolean hasMore;

    public List<FinancialReportListBean> getList() { return list; }
    public int getNextPageRef() { return nextPageRef; }
    public boolean isHasMore() { return hasMore; }

    public static class FinancialReportListBean {
        private String market;
        private String symbol;
        private String name;
        /**
         * Kept as the raw string, so sorting or comparing dates needs a parse.
         */
        private String reportDate;
        private String period;
        private double pctchng;

        public String getMarket() { return market; }
        public String getSymbol() { return symbol; }
        public String getName() { return name; }
        public String getReportDate() { return reportDate; }
        public String getPeriod() { return period; }
        public double getPctchng() { return pctchng; }
    }
}
