package com.yx.basic.model.http.api.user.request;

/**
 * The e-signature of an IPO's declarations: the IPO (stockId), the agreements' names and pages,
 * the typed name (autograph) and the declaration texts agreed to.
 */
public class SigntureRequest {

    private String stockId;
    private String agreementName;
    private String stockName;
    private String agreementUrl;
    private String autograph;
    private String riskTips;

    public void setStockId(String stockId) { this.stockId = stockId; }
    public void setAgreementName(String agreementName) { this.agreementName = agreementName; }
    public void setStockName(String stockName) { this.stockName = stockName; }
    public void setAgreementUrl(String agreementUrl) { this.agreementUrl = agreementUrl; }
    public void setAutograph(String autograph) { this.autograph = autograph; }
    public void setRiskTips(String riskTips) { this.riskTips = riskTips; }
}
