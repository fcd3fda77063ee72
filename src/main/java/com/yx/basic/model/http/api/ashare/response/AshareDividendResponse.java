package com.yx.basic.model.http.api.ashare.response;

import java.util.List;

/**
 * A company's dividends, latest first: the year, the plan's text and the ex-dividend date.
 */
public class AshareDividendResponse {
    private List<DividendBean> list;

    public List<DividendBean> getList() {
        return list;
    }

    public static class DividendBean {
        private String year;
        private String plan;
        private String exDate;

        public String getYear() {
            return year;
        }

        public String getPlan() {
            return plan;
        }

        public String getExDate() {
            return exDate;
        }
    }
}
