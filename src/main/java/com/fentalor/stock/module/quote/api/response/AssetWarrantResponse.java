package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.AssetQuote;

/**
 * An underlying's quote with its derivatives of one type counted by side: rise is call (warrant)
 * or bull (CBBC), fall is put or bear; outstanding in units.
 */
public class AssetWarrantResponse {

    private AssetQuote asset;
    private int riseCount;
    private int fallCount;
    private long riseOutstanding;
    private long fallOutstanding;

    public AssetQuote getAsset() { return asset; }
    public int getRiseCount() { return riseCount; }
    public int getFallCount() { return fallCount; }
    public long getRiseOutstanding() { return riseOutstanding; }
    public long getFallOutstanding() { return fallOutstanding; }
}
