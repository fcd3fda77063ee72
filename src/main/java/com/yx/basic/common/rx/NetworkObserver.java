package com.yx.basic.common.rx;

import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.annotations.NonNull;

/**
 * An Observer for one request; failures are logged under the tag given.
 */
public abstract class NetworkObserver<T> extends NextObserver<T> {

    private final String tag;

    public NetworkObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        YXLog.e("NetworkObserver", tag + " request failed: " + e);
    }
}
