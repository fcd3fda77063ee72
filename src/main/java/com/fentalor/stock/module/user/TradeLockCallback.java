/*
 * Resumes enabling the trade lock once the user has set a trade password with ID verification. On
 * success it clicks the activity's trade lock switch again, so the usual password-then-biometric
 * path runs with a password now in place. Its other callbacks delegate to UserActionHelper.
 */
package com.fentalor.stock.module.user;

import com.fentalor.stock.utils.UserUtil;
import com.fentalor.stock.utils.UserActionHelper;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * Holds the activity only so it can reach the switch through its package-private accessor.
 */
class TradeLockCallback implements UserUtil.TradePwdCallback {

    final AccountSafeActivity activity;

    TradeLockCallback(AccountSafeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldShowBiometric() {
        return UserActionHelper.shouldShowBiometric(this);
    }

    @Override
    public boolean shouldShowFailureToast() {
        return UserActionHelper.shouldShowFailureToast(this);
    }

    @Override
    public boolean shouldShowForgetPwd() {
        return UserActionHelper.shouldShowForgetPwd(this);
    }

    @Override
    public void onVerified() {
      activity.getTradeLockSwitch().performClick();
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        UserActionHelper.onFailed(this, errorCode, errorMsg);
    }

    @Override
    public void onTradeLoginSuccess(BaseResponse baseResponse) {
      UserActionHelper.onTradeLoginSuccess(this, baseResponse);
    }

    @Override
    public void onBiometricClicked(YXDialog dialog) {
       UserActionHelper.onBiometricClicked(this, dialog);
    }
}
