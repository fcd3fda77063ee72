package com.fentalor.stock.module.trade.api.response;

/** The quantities an open order can be modified to: above what is traded, up to the most allowed. */
public class ModifyRangeResponse {
    public double minQty;
    public double maxQty;
}
