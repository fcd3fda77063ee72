package com.yx.basic.model.http.api.stock.remind.request;

/**
 * A change of one stock alert: its id, the stock, how often it notifies, on (1) or off (2), and
 * either its pattern type (form alerts) or its condition type and value (price alerts).
 */
public class ModifyStockRemindRequestBody {
    private String id;
    private String stockCode;
    private String stockMarket;
    private int notifyType;
    private int status;
    private Integer formShowType;
    private Integer conditionShowType;
    private String conditionValue;

    public void setId(String id) {
        this.id = id;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockMarket(String stockMarket) {
        this.stockMarket = stockMarket;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFormShowType(int formShowType) {
        this.formShowType = formShowType;
    }

    public void setConditionShowType(int conditionShowType) {
        this.conditionShowType = conditionShowType;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }
}
