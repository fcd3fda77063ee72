package com.fentalor.stock.module.quote.warrant.api.bean;

import java.util.List;

/**
 * A page of the warrant/CBBC list: the underlying (none for all), the rows from..from+count,
 * the sort (sort_direction 0 descending, 1 ascending) and the filter.
 */
public class WarrantRequest {
    public String market;
    public String security_code;
    public int from;
    public int count;
    public int sort_direction;
    public int sort_type;
    public FilterBean filter;

    /** Filters: issuer ids, type codes (1 call, 2 put, 3 bull, 4 bear), ranges of the terms. */
    public static class FilterBean {
        public List<Integer> issuer;
        public List<Integer> type;
        public List<ConditionBean> to_expire_date;
        public ConditionBean moneyness;
        public ConditionBean leverage_ratio;
        public ConditionBean premium;
        public ConditionBean outstanding_ratio;
        public ConditionBean strike_price;
        public ConditionBean exchange_ratio;
        public ConditionBean call_price;
        public ConditionBean implied_volatility;

        /** A range [min, max); 0 leaves that end open. */
        public static class ConditionBean {
            public Long min;
            public Long max;

            public ConditionBean(Long min, Long max) {
                this.min = min;
                this.max = max;
            }
        }
    }
}
