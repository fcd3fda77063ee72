package com.fentalor.stock.bean.market;

/**
 * The header of the all-stocks section: its title and the sort grid.
 */
public class AllStockFilter extends SectionTitle {
    public AllStockFilter(String tag, String market) {
        super(tag, market);
    }
}
