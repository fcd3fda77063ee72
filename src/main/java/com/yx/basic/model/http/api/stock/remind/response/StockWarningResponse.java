/*
 * Holds one stock's alerts as two lists: price alerts with a condition type and value, and pattern
 * alerts with a pattern type. Each entry carries its id, notify frequency and on/off status,
 * mirroring the fields of ModifyStockRemindRequestBody. Only getters exist, so the values come
 * from whatever fills the fields.
 */
package com.yx.basic.model.http.api.stock.remind.response;

import java.util.List;

/**
 * A user's alerts on one stock: price alerts (stockNtfs) and pattern alerts (stockForms).
 * status 1 is on, 2 off; notifyType is how often it notifies.
 */
public class StockWarningResponse {
    private List<StockNtfsBean> stockNtfs;
    private List<StockFormsBean> stockForms;

    /**
     * Returns the list itself, not a copy, and null if the field was never filled, so check before
     * iterating.
     */
    public List<StockNtfsBean> getStockNtfs() {
        return stockNtfs;
    }

    public List<StockFormsBean> getStockForms() {
        return stockForms;
    }

    public static class StockNtfsBean {
        private String id;
        private int notifyType;
        private int status;
        /**
         * Primitive here, unlike the Integer in ModifyStockRemindRequestBody, so a missing value
         * reads as 0, not null.
         */
        private int conditionShowType;
        private String conditionValue;

        public String getId() {
            return id;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public int getStatus() {
            return status;
        }

        public int getConditionShowType() {
            return conditionShowType;
        }

        public String getConditionValue() {
            return conditionValue;
        }
    }

    public static class StockFormsBean {
        private String id;
        private int notifyType;
        private int status;
        private int formShowType;

        public String getId() {
            return id;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public int getStatus() {
            return status;
        }

        public int getFormShowType() {
            return formShowType;
        }
    }
}
