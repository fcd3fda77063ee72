package com.yx.quote.domainmodel.model.quote.data;

/**
 * One option (a call or a put) at a strike price of an option chain: its market, code, name,
 * strike, maturity (yyyyMMdd) and its quote (price, change, change rate, volume, open interest).
 */
public class OptionChainData {

    private String market;
    private String code;
    private String name;
    private double strikePrice;
    private long maturityDate;
    private boolean call;
    private double now;
    private double change;
    private double roc;
    private long volume;
    private long openInterest;

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public long getMaturityDate() {
        return maturityDate;
    }

    public boolean isCall() {
        return call;
    }

    public double getNow() {
        return now;
    }

    public double getChange() {
        return change;
    }

    public double getRoc() {
        return roc;
    }

    public long getVolume() {
        return volume;
    }

    public long getOpenInterest() {
        return openInterest;
    }
}
