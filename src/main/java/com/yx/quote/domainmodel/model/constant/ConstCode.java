package com.yx.quote.domainmodel.model.constant;

/**
 * Codes the quote service knows lists by.
 */
public final class ConstCode {

    private ConstCode() {
    }

    /**
     * The rank-list code of a concept plate's member stocks.
     */
    public static String getConceptStocksCode(String conceptionCode) {
        return "CONCEPT_" + conceptionCode;
    }
}
