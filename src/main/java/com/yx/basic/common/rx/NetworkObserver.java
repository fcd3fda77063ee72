package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * An Observer for one request; failures are logged under the tag given.
 */
public abstract class NetworkObserver<T> implements Observer<T> {

    private final String tag;

    public NetworkObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull T t) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        YXLog.e("NetworkObserver", tag + " request failed: " + e);
    }

    @Override
    public void onComplete() {
    }
}
