/*
 * A parsed underlying quote with its outstanding CBBC units per call-level band. index is
 * transient, so the parser leaves it false and the caller sets it after parsing.
 */
package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.AssetQuote;

import java.util.List;

/** CBBC outstanding units of one underlying by call-level band; index tells points from prices. */
public class PearBullOutstandingResponse {

    private AssetQuote asset;
    private List<Band> list;
    /**
     * Transient fields are skipped by Gson, so this is never read from the response.
     */
    private transient boolean index;

    public AssetQuote getAsset() { return asset; }
    public List<Band> getList() { return list; }
    public boolean isIndex() { return index; }
    public void setIndex(boolean index) { this.index = index; }

    /**
     * One band holds the units of both sides between its lower and upper level, so a band can
     * carry bull and bear counts at once.
     */
    public static class Band {
        private double lowerLevel;
        private double upperLevel;
        private long bullOutstanding;
        private long bearOutstanding;

        public double getLowerLevel() { return lowerLevel; }
        public double getUpperLevel() { return upperLevel; }
        public long getBullOutstanding() { return bullOutstanding; }
        public long getBearOutstanding() { return bearOutstanding; }
    }
}
