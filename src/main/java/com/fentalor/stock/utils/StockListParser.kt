/*
 * Turns comma-separated ids into Stock objects of one market. For example, "700,5" with hk gives
 * two stocks, and a null or empty string gives none.
 */
package com.fentalor.stock.utils

import com.yx.quote.domainmodel.model.Stock

internal class StockListParser : (String?, String) -> List<Stock> {
    override fun invoke(ids: String?, market: String): List<Stock> {
        val symbols =if (ids.isNullOrEmpty()) {
            emptyList()
        } else {
            ids.split(",").map { Stock.newStock(market, it, "--")}
        }
        return symbols
    }
}
