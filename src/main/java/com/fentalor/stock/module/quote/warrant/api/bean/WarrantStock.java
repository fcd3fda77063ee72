package com.fentalor.stock.module.quote.warrant.api.bean;

/**
 * One row of the warrant list: code, name, type (1 call, 2 put, 3 bull, 4 bear), price, change
 * rate (%), volume, expiry (yyyyMMdd), strike, leverage and outstanding ratio (%).
 */
public class WarrantStock {
    public String code;
    public String name;
    public int type;
    public double price;
    public double change_rate;
    public long volume;
    public String maturity;
    public double strike;
    public double leverage_ratio;
    public double outstanding_ratio;
    public int price_base;
}
