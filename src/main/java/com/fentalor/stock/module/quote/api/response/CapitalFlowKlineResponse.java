package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * Daily series per code (Stock Connect net flows, index closes), oldest first; nextReqDay is the
 * offset that asks for the days before them (0 when there are none).
 */
public class CapitalFlowKlineResponse {
    public List<CodeKlineListBean> codeKlineList;

    public List<CodeKlineListBean> getCodeKlineList() {
        return codeKlineList;
    }

    public static class CodeKlineListBean {
        public String code;
        public List<KlineBean> klineList;
        public Long nextReqDay;

        public String getCode() { return code; }
        public List<KlineBean> getKlineList() { return klineList; }
        public Long getNextReqDay() { return nextReqDay; }
    }

    /** One day: "yyyyMMdd" and the value (net flow, or close). */
    public static class KlineBean {
        public long date;
        public double value;
    }
}
