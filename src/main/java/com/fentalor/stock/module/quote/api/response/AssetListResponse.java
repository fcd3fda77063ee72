package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.AssetQuote;

import java.util.List;

/** The underlyings that have derivatives of one type, in the asked order. */
public class AssetListResponse {

    private List<AssetQuote> list;

    public List<AssetQuote> getList() { return list; }
}
