package com.fentalor.stock.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.fentalor.stock.R;
import com.fentalor.stock.common.secure.SecureManager;
import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.GridPasswordView;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.rx.WithLoading;
import com.yx.basic.model.http.api.user.UserLoader;
import com.yx.basic.model.http.api.user.request.SetTradePwdRequestBody;
import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import observer.ApiObserver;

/**
 * Setting the trade password on the 2FA grid: entered twice; a mismatch offers to start again,
 * a match sets it and logs in to trade with it.
 */
public class SetTradePwdPasswordListener implements GridPasswordView.OnPasswordChangedListener {

    private final YXDialog dialog;
    private final UserLoader userLoader;
    private final Activity activity;
    private final UserUtil.TradePwdCallback callback;
    private String firstPwd;

    public SetTradePwdPasswordListener(YXDialog dialog, UserLoader userLoader, Activity activity, UserUtil.TradePwdCallback callback) {
        this.dialog = dialog;
        this.userLoader = userLoader;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPasswordChanged(String psw) {
    }

    @Override
    public void onPasswordComplete(String psw) {
        if (firstPwd == null) {
            firstPwd = psw;
            ((TextView) dialog.findViewById(R.id.title_tv)).setText(R.string.confirm_trade_password);
            ((GridPasswordView) dialog.findViewById(R.id.grid_password_view)).clearPassword();
            return;
        }
        dialog.dismiss();
        if (!TextUtils.equals(firstPwd, psw)) {
            Tip.showTitledConfirmDialog(activity, ResourceUtils.getString(R.string.twise_password_no_match),
                    () -> UserUtil.showSetTradePwd2faDialog(activity, callback).show(),
                    ResourceUtils.getString(R.string.trade_pwd_input_again));
            return;
        }
        SetTradePwdRequestBody requestBody = new SetTradePwdRequestBody();
        String encryptPwd = PasswordEncryptor.encrypt(psw);
        requestBody.setAppTraderPwd(encryptPwd);
        userLoader.setTradePwd2FA(requestBody)
                .compose(new WithLoading<>(activity))
                .flatMap(response -> {
                    if (!response.isSuccess()) {
                        return Observable.just(response);
                    }
                    SingleManager.getUserInfo().setTradePassword(true);
                    return userLoader.tradeLogin2FA(encryptPwd);
                })
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        if (response.isSuccess()) {
                            SecureManager.INSTANCE.saveTradePassword(encryptPwd);
                            SecureManager.INSTANCE.markTradeLogin();
                            SingleManager.getUserInfo().setTradeLogin(true);
                            if (callback != null) {
                                callback.onVerified();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailed(response.getCode(), response.getMsg());
                            }
                            Tip.showToastText(response.getMsg());
                        }
                    }
                });
    }
}
