package com.fentalor.stock.utils;

import androidx.core.util.Consumer;

import com.yx.basic.model.http.api.user.response.LoginResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;

import observer.ApiObserver;

/**
 * After the local settings were pushed to the server, the login goes on with its response,
 * whether the push was taken or not (the local settings are already in use).
 */
public class ModifyConfigObserver extends ApiObserver<BaseResponse<Object>> {

    private final Consumer<LoginResponse> consumer;
    private final LoginResponse loginResponse;

    public ModifyConfigObserver(Consumer<LoginResponse> consumer, LoginResponse loginResponse) {
        this.consumer = consumer;
        this.loginResponse = loginResponse;
    }

    @Override
    public void onNext(BaseResponse<Object> response) {
        super.onNext(response);
        consumer.accept(loginResponse);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        consumer.accept(loginResponse);
    }
}
