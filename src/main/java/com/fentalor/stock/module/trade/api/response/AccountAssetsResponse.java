package com.fentalor.stock.module.trade.api.response;

import java.util.ArrayList;
import java.util.List;

/** Cash, market value and holdings of the account that trades one market, in its currency. */
public class AccountAssetsResponse {
    public String fundAccount;
    public String currency;
    public double cash;
    public double marketValue;
    public double totalAsset;
    public double todayProfit;
    private List<HoldInfo> holdInfos = new ArrayList<>();

    public List<HoldInfo> getHoldInfos() {
        return holdInfos;
    }
}
