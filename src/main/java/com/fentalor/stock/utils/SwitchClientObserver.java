package com.fentalor.stock.utils;

import androidx.core.util.Consumer;

import com.fentalor.stock.utils.tip.Tip;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ApiObserver;

/**
 * The result of switching to another client: the user info is reloaded (the chosen client's), the
 * client dialog closes and the consumer hears true; a refusal is shown and the dialog stays open.
 */
public class SwitchClientObserver extends ApiObserver<BaseResponse<Object>> {

    private final YXDialog dialog;
    private final Consumer<Boolean> consumer;

    public SwitchClientObserver(YXDialog dialog, Consumer<Boolean> consumer) {
        this.dialog = dialog;
        this.consumer = consumer;
    }

    @Override
    public void onNext(BaseResponse<Object> response) {
        super.onNext(response);
        if (response.isSuccess()) {
            UserUtil.refreshUserInfo();
            dialog.dismiss();
            consumer.accept(true);
        } else {
            Tip.showToastText(response.getMsg());
        }
    }
}
