package com.fentalor.stock.bean.market;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * A row of the all-stocks list under the sort grid; its third column follows the chosen sort.
 */
public class HKStockItem extends RankItem {
    public HKStockItem(String tag, QuoteInfo quoteInfo) {
        super(tag, quoteInfo);
    }
}
