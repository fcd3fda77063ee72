/*
 * Each list entry wraps an Asset, so callers reach the name and net inflow through getAsset(). The
 * inflow and outflow responses extend this type and share its shape.
 */
package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/** The underlyings whose derivatives took in or gave out the most today (net inflow). */
public class FundFlowResponse {

    private List<FundFlowListBean> list;

    public List<FundFlowListBean> getList() { return list; }

    public static class FundFlowListBean {
        /**
         * Null when an entry comes without an asset object, so callers must check before reading
         * it.
         */
        private Asset asset;

        public Asset getAsset() { return asset; }
    }

    public static class Asset {
        private String market;
        private String symbol;
        private String name;
        private double netInflow;

        public String getMarket() { return market; }
        public String getSymbol() { return symbol; }
        public String getName() { return name; }
        public double getNetInflow() { return netInflow; }
    }
}
