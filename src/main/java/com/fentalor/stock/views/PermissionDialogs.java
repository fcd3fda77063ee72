package com.fentalor.stock.views;

import android.app.Activity;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;

/**
 * The notices shown when the user's quote permission does not cover a stock.
 */
public final class PermissionDialogs {

    private PermissionDialogs() {
    }

    /**
     * US option quotes need a permission the user does not hold.
     */
    public static void showUsoPermission(Activity activity) {
        Tip.showConfirmDialog(activity, ResourceUtils.getString(R.string.no_market_permission),
                ResourceUtils.getString(R.string.uso_permission_tip), null);
    }
}
