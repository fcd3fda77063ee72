package com.fentalor.stock.module.trade.api.response;

import java.util.ArrayList;
import java.util.List;

/** The accounts a transfer can use, each with its free cash in the asked currency. */
public class FundAllocateInfoResponse {
    public String currency;
    public List<FundAllocateAccount> list = new ArrayList<>();

    public List<FundAllocateAccount> getList() {
        return list;
    }

    /** One account: number, withdrawable balance, asset type (assetProp) and kind. */
    public static class FundAllocateAccount {
        private String fundAccount;
        private String withdrawBalance;
        private String assetProp;
        private boolean isCash;
        private boolean isCrypto;
        private boolean isMargin;

        public String getFundAccount() {
            return fundAccount;
        }

        public String getWithdrawBalance() {
            return withdrawBalance;
        }

        public String getAssetProp() {
            return assetProp;
        }

        public boolean isCash() {
            return isCash;
        }

        public boolean isCrypto() {
            return isCrypto;
        }

        public boolean isMargin() {
            return isMargin;
        }
    }
}
