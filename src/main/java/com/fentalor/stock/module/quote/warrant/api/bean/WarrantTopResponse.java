package com.fentalor.stock.module.quote.warrant.api.bean;

/**
 * The warrants and CBBCs listed on one underlying, counted by type.
 */
public class WarrantTopResponse {
    public int call_count;
    public int put_count;
    public int bull_count;
    public int bear_count;
}
