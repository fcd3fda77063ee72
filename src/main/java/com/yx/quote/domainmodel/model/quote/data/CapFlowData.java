package com.yx.quote.domainmodel.model.quote.data;

/**
 * A day's capital flow: turnover that traded on an up-tick (in) or a down-tick (out), split by
 * trade size into big (b), middle (m) and small (s) orders; netin = in - out.
 */
public class CapFlowData {

    private double in;
    private double out;
    private double netin;
    private double bin;
    private double min;
    private double sin;
    private double bout;
    private double mout;
    private double sout;

    public double getIn() {
        return in;
    }

    public double getOut() {
        return out;
    }

    public double getNetin() {
        return netin;
    }

    public double getBin() {
        return bin;
    }

    public double getMin() {
        return min;
    }

    public double getSin() {
        return sin;
    }

    public double getBout() {
        return bout;
    }

    public double getMout() {
        return mout;
    }

    public double getSout() {
        return sout;
    }
}
