package com.yx.quote.domainmodel.model.secu;

/**
 * What names one security for the quote service: market + code.
 */
public class SecuID {

    protected String market;
    protected String code;

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    /**
     * The id the quote service keys securities by: market + code ("hk00700").
     */
    public String getId() {
        return (market == null ? "" : market) + (code == null ? "" : code);
    }
}
