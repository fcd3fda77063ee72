package com.yx.basic.model.http.api.user.request;

/**
 * A transfer between two of the user's accounts: amount as a plain decimal, the account numbers,
 * their asset types (assetProp) and the currency.
 */
public class ApplyAllocateRequest {
    public String amount;
    public String inAccountNo;
    public String inAccountType;
    public String outAccountNo;
    public String outAccountType;
    public String currencyLocal;
}
