package com.yx.quote.domainmodel.model.quote.data;

/**
 * The net capital inflow of the day so far at one minute (epoch ms).
 */
public class CapNetData {

    private long time;
    private double netin;

    public long getTime() {
        return time;
    }

    public double getNetin() {
        return netin;
    }
}
