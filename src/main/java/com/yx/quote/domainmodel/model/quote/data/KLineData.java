package com.yx.quote.domainmodel.model.quote.data;

/**
 * One K-line bar: its date (yyyyMMdd), open, high, low, close, volume, amount and the close
 * of the bar before (pclose), with the change rate against it.
 */
public class KLineData {

    private long date;
    private double open;
    private double high;
    private double low;
    private double close;
    private long volume;
    private double amount;
    private double pclose;

    public long getDate() {
        return date;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public long getVolume() {
        return volume;
    }

    public double getAmount() {
        return amount;
    }

    public double getPclose() {
        return pclose;
    }

    public double getRoc() {
        return pclose == 0 ? 0 : (close - pclose) / pclose * 100;
    }
}
