/*
 * Turns either kind of alert bean into one flat row object through WarningOptionDto.parse.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import com.yx.basic.model.http.api.stock.remind.response.StockWarningResponse;

import warning.WarningTypeUtils;

/**
 * The alert rows' model: one row per price or pattern alert of a stock.
 */
public class StockWarningAdapter {

    /** One alert as a row shows it; parse takes a StockNtfsBean or a StockFormsBean. */
    public static class WarningOptionDto {
        public String id;
        public int notifyType;
        public boolean disabled;
        public int showType;
        public String conditionValue;
        public String conditionText = "";
        public String unitText = "";

        /**
         * Returns itself, so a new instance can be filled in one expression; an object of neither
         * bean type leaves every field as it was.
         */
        public WarningOptionDto parse(Object origin) {
            if (origin instanceof StockWarningResponse.StockNtfsBean) {
                StockWarningResponse.StockNtfsBean bean = (StockWarningResponse.StockNtfsBean) origin;
                id = bean.getId();
                notifyType = bean.getNotifyType();
                // Status 2 marks the alert off, and any other status counts as on.
                disabled = bean.getStatus() == 2;
                showType = bean.getConditionShowType();
                conditionValue = bean.getConditionValue();
                // A null value shows as an empty string.
                conditionText = conditionValue == null ? "" : conditionValue;
                unitText = WarningTypeUtils.getUnitText(showType);
            } else if (origin instanceof StockWarningResponse.StockFormsBean) {
                StockWarningResponse.StockFormsBean bean = (StockWarningResponse.StockFormsBean) origin;
                id = bean.getId();
                notifyType = bean.getNotifyType();
                disabled = bean.getStatus() == 2;
                // Form alerts carry no condition, so on a fresh object conditionValue stays null
                // and both text fields keep their empty defaults.
                showType = bean.getFormShowType();
            }
            return this;
        }
    }
}
