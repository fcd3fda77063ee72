package com.fentalor.stock.bean.market;

/**
 * A row type the market lists register but never add.
 */
public class MultiOverviewItem extends MarketItem {
}
