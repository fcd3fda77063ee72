/*
 * Handles a complete trade password on the 2FA grid. The dialog is closed and a loading indicator
 * is shown. The encrypted password is then sent either as a plain verification (when isFirst2fa)
 * or as a 2FA trade login. Both requests report to one TradePwdVerifyObserver, which also gets the
 * plain password, the flag, the callback and the activity.
 */
package com.fentalor.stock.utils;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.api.user.UserLoader;

/**
 * The 2FA grid of the trade password: a complete entry closes the dialog and is checked
 * (verified only, when isFirst2fa) or used for the 2FA trade login.
 */
public class TradePwdLoginListener implements GridPasswordView.OnPasswordChangedListener {

    private final YXDialog dialog;
    private final FragmentActivity activity;
    private final boolean isFirst2fa;
    private final UserLoader userLoader;
    private final UserUtil.TradePwdCallback callback;

    public TradePwdLoginListener(YXDialog dialog, FragmentActivity activity, boolean isFirst2fa,
                                 UserLoader userLoader, UserUtil.TradePwdCallback callback) {
        this.dialog = dialog;
        this.activity = activity;
        this.isFirst2fa = isFirst2fa;
        this.userLoader = userLoader;
        this.callback = callback;
    }

    @Override
    public void onPasswordChanged(String psw) {
    }

    @Override
    public void onPasswordComplete(String psw) {
        // The loading indicator is shown by hand here, not through WithLoading, so the request
        // below carries no loading transformer of its own.
        dialog.dismiss();
        Tip.showLoading(activity);
        // Only the encrypted text goes to the server. isFirst2fa picks which request is
        // subscribed, and the observer is told which one it was.
        String encryptPwd = PasswordEncryptor.encrypt(psw);
        (isFirst2fa ? userLoader.verifyTradePassword(encryptPwd) : userLoader.tradeLogin2FA(encryptPwd))
                .subscribe(new TradePwdVerifyObserver(psw, isFirst2fa, callback, activity));
    }
}
