package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * A MaybeObserver whose callbacks all have bodies, so subclasses override only what they need. Errors
 * are logged.
 */
public abstract class MaybeNextObserver<T> implements MaybeObserver<T> {

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onSuccess(@NonNull T t) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        YXLog.e("MaybeNextObserver", "onError: " + e);
    }

    @Override
    public void onComplete() {
    }
}
