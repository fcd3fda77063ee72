package com.fentalor.stock.module.quote.api.request;

import java.util.List;

/**
 * Daily capital-flow series of some codes: ktype "day", count days back from offset (a
 * "yyyyMMdd" day as a number; 0 = the latest).
 */
public class CapitalFlowKlineRequest {
    public String ktype;
    public Long offset;
    public Integer count;
    public List<String> codeList;

    public String getKtype() { return ktype; }
    public void setKtype(String ktype) { this.ktype = ktype; }
    public Long getOffset() { return offset; }
    public void setOffset(Long offset) { this.offset = offset; }
    public Integer getCount() { return count; }
    public void setCount(Integer count) { this.count = count; }
    public List<String> getCodeList() { return codeList; }
    public void setCodeList(List<String> codeList) { this.codeList = codeList; }
}
