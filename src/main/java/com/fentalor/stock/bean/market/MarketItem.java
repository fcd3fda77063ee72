package com.fentalor.stock.bean.market;

/**
 * Base of the rows of the market pages' lists.
 */
public class MarketItem {
}
