/*
 * Handles a finished trade-password entry on the 2FA grid. The dialog is closed and the password
 * is encrypted and sent as a 2FA trade login under a loading indicator bound to the activity. On
 * success the encrypted password and the trade-login state are stored before the callback hears of
 * it. On refusal the callback gets the code and message, and a toast is always shown.
 */
package com.fentalor.stock.utils;

import android.app.Activity;

import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ApiObserver;

/**
 * The trade password entered on the 2FA grid: a trade login with it; the answer (with the trade
 * token) goes to onTradeLoginSuccess, a refusal to onFailed.
 */
public class SetTradePwdPasswordListener implements GridPasswordView.OnPasswordChangedListener {

    private final YXDialog dialog;
    private final UserLoader userLoader;
    private final Activity activity;
    private final UserUtil.TradePwdCallback callback;

    public SetTradePwdPasswordListener(YXDialog dialog, UserLoader userLoader, Activity activity, UserUtil.TradePwdCallback callback) {
        this.dialog = dialog;
        this.userLoader = userLoader;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Only a complete entry matters, so partial input is ignored.
     */
    @Override
    public void onPasswordChanged(String psw) {
    }

    @Override
    public void onPasswordComplete(String psw) {
        // Closed first, so the grid cannot be submitted twice while the request runs.
        dialog.dismiss();
        // The same encrypted text is sent and, on success, stored, so the plain password is never
        // kept.
        String encryptPwd = PasswordEncryptor.encrypt(psw);
        userLoader.tradeLogin2FA(encryptPwd)
                .compose(new WithLoading<>(activity))
                .subscribe(new ApiObserver<BaseResponse<LoginResponse>>() {
                    @Override
                    public void onNext(BaseResponse<LoginResponse> response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            // These three updates run before the callback, so code in
                            // onTradeLoginSuccess already sees the user as trade-logged-in.
                            SecureManager.INSTANCE.saveTradePassword(encryptPwd);
                            SecureManager.INSTANCE.markTradeLogin();
                            SingleManager.getUserInfo().setTradeLogin(true);
                            if (callback != null) {
                                callback.onTradeLoginSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(response.getCode(), response.getMsg());
                            }
                            // Unlike FundAccountPwdObserver, this toast does not depend on the
                            // callback.
                            Tip.showToastText(response.getMsg());
                        }
                    }
                });
    }
}
