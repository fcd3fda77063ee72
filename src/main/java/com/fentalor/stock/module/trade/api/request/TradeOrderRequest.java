package com.fentalor.stock.module.trade.api.request;

/**
 * A page of order records: dates yyyyMMdd, dateFlag the quick-range index ("6" custom), market in
 * upper case, status null for all, stockCode "" for all.
 */
public class TradeOrderRequest {
    public final String startDate;
    public final String endDate;
    public final String dateFlag;
    public final String market;
    public final String status;
    public final int pageNum;
    public final int pageSize;
    public final String stockCode;

    public TradeOrderRequest(String startDate, String endDate, String dateFlag, String market, String status,
                             int pageNum, int pageSize, String stockCode) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.dateFlag = dateFlag;
        this.market = market;
        this.status = status;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.stockCode = stockCode == null || stockCode.isEmpty() ? null : stockCode;
    }
}
