package com.yx.quote.domainmodel.model.quote.data;

/**
 * One intraday (time-sharing) point: minute time (epoch ms), price, average price so far,
 * volume and amount of the minute, and the previous close it is drawn against.
 */
public class TimeSharingData {

    private long time;
    private double price;
    private double avg;
    private long volume;
    private double amount;
    private double pclose;

    public long getTime() {
        return time;
    }

    public double getPrice() {
        return price;
    }

    public double getAvg() {
        return avg;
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

    /** Change rate of this point against the previous close, in percent. */
    public double getRoc() {
        return pclose == 0 ? 0 : (price - pclose) / pclose * 100;
    }
}
