/*
 * Handles the server reply to the grey-market risk confirmation. On success it updates the shared
 * UserInfo's extend status, closes the dialog and runs the callback. Otherwise it toasts the
 * server message and leaves the dialog open.
 */
package com.fentalor.stock.utils.tip;

import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.common.SingleManager;
import com.yx.basic.common.UserInfo;
import com.yx.basic.model.http.engine.base.BaseResponse;

import kotlin.jvm.functions.Function0;
import observer.ApiObserver;

class GreyRiskStatusObserver extends ApiObserver<BaseResponse> {
    final YXDialog dialog;
    final Function0 callback;

    GreyRiskStatusObserver(YXDialog dialog, Function0 callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onNext(BaseResponse response) {
        if (response.isSuccess()) {
            UserInfo userInfo = SingleManager.getUserInfo();
            // 在扩展状态中置位已阅读灰市风险提示
            userInfo.setExtendStatus(userInfo.getExtendStatus() | 0x20);
            dialog.dismiss();
            // Runs only on success, and after the dismissal.
            callback.invoke();
        } else {
            Tip.showToastQuiet(response.getMsg());
        }
    }
}
