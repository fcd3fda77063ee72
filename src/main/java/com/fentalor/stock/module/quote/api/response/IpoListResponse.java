package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.ECMRecordInfo;
import com.fentalor.stock.module.quote.api.bean.IpoInfo;
import com.fentalor.stock.module.quote.api.bean.IpoRecordInfo;

import java.util.List;

/** The open IPOs of the IPO centre and the user's applications to them. */
public class IpoListResponse {

    private List<IpoInfo> list;
    private List<IpoRecordInfo> records;
    private List<ECMRecordInfo> ecmRecords;

    public List<IpoInfo> getList() { return list; }
    public List<IpoRecordInfo> getRecords() { return records; }
    public List<ECMRecordInfo> getEcmRecords() { return ecmRecords; }
}
