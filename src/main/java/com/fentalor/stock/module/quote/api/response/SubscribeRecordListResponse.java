package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.SubscribeRecord;

import java.util.List;

/** One page of subscription records and how many there are in all. */
public class SubscribeRecordListResponse {

    private List<SubscribeRecord> list;
    private int total;

    public List<SubscribeRecord> getList() { return list; }
    public int getTotal() { return total; }
}
