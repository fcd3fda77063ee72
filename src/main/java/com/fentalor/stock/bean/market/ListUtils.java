package com.fentalor.stock.bean.market;

/**
 * The A-share page's entrance row (range rank, hot ETF, stock screener).
 */
public class ListUtils extends MarketItem {
}
