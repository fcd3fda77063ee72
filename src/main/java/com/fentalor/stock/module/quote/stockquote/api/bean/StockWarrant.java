package com.fentalor.stock.module.quote.stockquote.api.bean;

/**
 * A warrant's or CBBC's terms from the F10 service: code, name, issuer, character (1 call,
 * 2 put, 3 bull, 4 bear), settlement (1 cash, 2 stock, 99 other), listing date (yyyyMMdd),
 * issue size, outstanding ratio (%) and the CBBC's recovery (call) price.
 */
public class StockWarrant {
    private String secu_code;
    private String secu_name;
    private String issuer;
    private int warrant_character;
    private int settlement_mode;
    private double recovery_price;
    private String listing_date;
    private double issue_size;
    private double outstanding_ratio;

    public String getSecu_code() {
        return secu_code;
    }

    public String getSecu_name() {
        return secu_name;
    }

    public String getIssuer() {
        return issuer;
    }

    public int getWarrant_character() {
        return warrant_character;
    }

    public int getSettlement_mode() {
        return settlement_mode;
    }

    public double getRecovery_price() {
        return recovery_price;
    }

    public String getListing_date() {
        return listing_date;
    }

    public double getIssue_size() {
        return issue_size;
    }

    public double getOutstanding_ratio() {
        return outstanding_ratio;
    }
}
