package com.yx.basic.model.http.api.stock.remind.request;

import java.util.ArrayList;

/**
 * Deletes alerts of one stock: the ids of pattern (form) alerts and of price alerts.
 */
public class DeleteNotifyRequest {
    private String stockCode;
    private String stockMarket;
    private ArrayList<String> delStockForms;
    private ArrayList<String> delStockNtfs;

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockMarket(String stockMarket) {
        this.stockMarket = stockMarket;
    }

    public void setDelStockForms(ArrayList<String> delStockForms) {
        this.delStockForms = delStockForms;
    }

    public void setDelStockNtfs(ArrayList<String> delStockNtfs) {
        this.delStockNtfs = delStockNtfs;
    }
}
