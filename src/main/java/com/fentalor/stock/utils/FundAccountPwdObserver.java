/*
 * Turns the server's answer to a fund-account password check into callbacks. The loading indicator
 * is closed on every outcome. A success reaches only onVerified. A refusal goes to onFailed and is
 * toasted unless the callback declines. A transport error is always toasted and reported with code
 * -1.
 */
package com.fentalor.stock.utils;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.Tip;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ApiObserver;

/**
 * The result of checking a fund account's password: verified, or the refusal shown and reported.
 */
public class FundAccountPwdObserver extends ApiObserver<BaseResponse<Object>> {

    /**
     * May be null; every use is checked, and with no callback a refusal is still toasted.
     */
    private final UserUtil.TradePwdCallback callback;

    public FundAccountPwdObserver(UserUtil.TradePwdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNext(BaseResponse<Object> response) {
        super.onNext(response);
        Tip.dismissLoading();
        if (response.isSuccess()) {
            if (callback != null) {
                callback.onVerified();
            }
            // A success stops here, so no toast is shown.
            return;
        }
        if (callback != null) {
            callback.onFailed(response.getCode(), response.getMsg());
        }
        // The toast comes after onFailed, and a null callback counts as wanting it.
        if (callback == null || callback.shouldShowFailureToast()) {
            Tip.showToastText(response.getMsg());
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Tip.dismissLoading();
        Tip.showToastText(ResourceUtils.getString(R.string.network_error_try_again));
        if (callback != null) {
            // -1 stands in for the missing server code; the message is the throwable's own and may
            // be null.
            callback.onFailed(-1, e.getMessage());
        }
    }
}
