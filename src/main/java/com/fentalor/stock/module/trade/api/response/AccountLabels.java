package com.fentalor.stock.module.trade.api.response;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;

/** How an account is named in pickers: its kind and number, e.g. "Cash account (80001001)". */
public final class AccountLabels {

    private AccountLabels() {
    }

    public static CharSequence of(FundAllocateInfoResponse.FundAllocateAccount account) {
        int kind = account.isCrypto() ? R.string.virtual_asset_account
                : account.isMargin() ? R.string.account_type_margin : R.string.account_type_cash;
        return ResourceUtils.getString(kind) + " (" + account.getFundAccount() + ")";
    }
}
