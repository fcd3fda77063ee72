/*
 * Handles the server's answer to a trade password check and its failures, closing the loading tip
 * first in both onNext and onError. An accepted response saves the encrypted password, marks the
 * trade login in SecureManager and in the shared user info, and only then tells the callback:
 * onVerified when isFirst2fa, onTradeLoginSuccess otherwise. A refused response goes to
 * UserUtil.showTradeLoginError. A transport error shows a network toast and passes -1 with the
 * error message to onFailed.
 */
package com.fentalor.stock.utils;

import androidx.fragment.app.FragmentActivity;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ApiObserver;

/**
 * The result of a trade password check (isFirst2fa: verify only) or trade login. On success the
 * encrypted password is kept and the trade login marked; a refusal shows the trade-login error.
 */
public class TradePwdVerifyObserver extends ApiObserver<BaseResponse> {

    /**
     * The password as typed; only its encrypted form is stored, and only after the server accepts
     * it.
     */
    private final String tradePwd;
    private final boolean isFirst2fa;
    private final UserUtil.TradePwdCallback callback;
    private final FragmentActivity activity;

    public TradePwdVerifyObserver(String tradePwd, boolean isFirst2fa, UserUtil.TradePwdCallback callback, FragmentActivity activity) {
        this.tradePwd = tradePwd;
        this.isFirst2fa = isFirst2fa;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onNext(BaseResponse response) {
        super.onNext(response);
        Tip.dismissLoading();
        if (!response.isSuccess()) {
            UserUtil.showTradeLoginError(activity, response, callback);
            return;
        }
        SecureManager.INSTANCE.saveTradePassword(PasswordEncryptor.encrypt(tradePwd));
        SecureManager.INSTANCE.markTradeLogin();
        SingleManager.getUserInfo().setTradeLogin(true);
        // The login state is already stored at this point, so a null callback still leaves the
        // user trade-logged-in.
        if (callback == null) {
            return;
        }
        if (isFirst2fa) {
            callback.onVerified();
        } else {
            callback.onTradeLoginSuccess(response);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Tip.dismissLoading();
        Tip.showToastText(ResourceUtils.getString(R.string.network_error_try_again));
        if (callback != null) {
            // -1 marks a failure that got no server response; the message can be null.
            callback.onFailed(-1, e.getMessage());
        }
    }
}
