package com.yx.quote.domainmodel.model.quote.data;

import com.yx.quote.domainmodel.model.quote.data.secu.StockData;

/**
 * A quote's numbers: last price (now), previous close (pclose), change = now - pclose, change
 * rate roc in percent, day open/high/low, volume and amount, and the time of the last trade.
 * Plates carry sectorData, warrants and CBBCs warrantData.
 */
public class QuoteData {

    private double now;
    private double pclose;
    private double change;
    private double roc;
    private double open;
    private double high;
    private double low;
    private long volume;
    private double amount;
    private double amplitude;
    private long time;
    private boolean delay;
    private SectorData sectorData;
    private StockData warrantData;
    private int lot_size;
    /** A new listing's figures (null for other quotes): changes in percent from the issue price. */
    private Double issue_price;
    private Double first_close;
    private Double first_roc;
    private Double total_roc;
    private Double grey_roc;
    private Double winning_rate;

    public double getNow() {
        return now;
    }

    public double getPclose() {
        return pclose;
    }

    public double getChange() {
        return change;
    }

    public double getRoc() {
        return roc;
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

    public long getVolume() {
        return volume;
    }

    public double getAmount() {
        return amount;
    }

    /** (high - low) / pclose in percent. */
    public double getAmplitude() {
        return amplitude;
    }

    public long getTime() {
        return time;
    }

    /** True when served delayed (the user's free level). */
    public boolean isDelay() {
        return delay;
    }

    public SectorData getSectorData() {
        return sectorData;
    }

    public StockData getWarrantData() {
        return warrantData;
    }

    /** The shares of one lot (0 when not known). */
    public int getLot_size() {
        return lot_size;
    }

    public Double getIssue_price() {
        return issue_price;
    }

    public Double getFirst_close() {
        return first_close;
    }

    public Double getFirst_roc() {
        return first_roc;
    }

    public Double getTotal_roc() {
        return total_roc;
    }

    public Double getGrey_roc() {
        return grey_roc;
    }

    public Double getWinning_rate() {
        return winning_rate;
    }
}
