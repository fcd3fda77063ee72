package com.fentalor.stock.utils;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.feature.Feature;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

/**
 * What a UserUtil.TradePwdCallback does when its caller does not say otherwise.
 */
public final class UserActionHelper {

    private UserActionHelper() {
    }

    public static void onFailed(UserUtil.TradePwdCallback callback, int code, String message) {
    }

    public static boolean shouldShowFailureToast(UserUtil.TradePwdCallback callback) {
        return true;
    }

    /**
     * The biometric entry shows when the app offers it and the user turned it on.
     */
    public static boolean shouldShowBiometric(UserUtil.TradePwdCallback callback) {
        return SingleManager.getFeatureStrategy().isSupportFeature(Feature.ORDER_FACEFINGERPRINT)
                && SecureManager.INSTANCE.isBiometricEnabled();
    }

    public static boolean shouldShowForgetPwd(UserUtil.TradePwdCallback callback) {
        return true;
    }

    /**
     * The password dialog gives way to the biometric check, which falls back to the password.
     */
    public static void onBiometricClicked(UserUtil.TradePwdCallback callback, YXDialog dialog) {
        dialog.dismiss();
        if (dialog.getOwnerActivity() instanceof FragmentActivity) {
            UserUtil.startBiometricOrPasswordVerify((FragmentActivity) dialog.getOwnerActivity(), callback);
        }
    }

    public static void onVerified(UserUtil.TradePwdCallback callback) {
    }

    /**
     * A trade login proves the password, so it counts as verified.
     */
    public static void onTradeLoginSuccess(UserUtil.TradePwdCallback callback, BaseResponse<LoginResponse> tradeResponse) {
        callback.onVerified();
    }
}
