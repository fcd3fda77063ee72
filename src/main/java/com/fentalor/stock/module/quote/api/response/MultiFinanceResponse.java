package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.MultiassetBean;

import java.util.List;

/** The multi-asset columns of the search landing list. */
public class MultiFinanceResponse {
    public List<MultiassetBean> multiasset;
}
