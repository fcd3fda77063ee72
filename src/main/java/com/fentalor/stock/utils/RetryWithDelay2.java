/*
 * Turns a stream of errors into delayed retry signals: each Throwable becomes a timer firing after
 * delayMillis until the retry budget is spent, after which the error itself is emitted.
 */
package com.fentalor.stock.utils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay2 implements Function {

    private final int maxRetries;
    private final int delayMillis;
    /**
     * Counted per instance and never reset: with maxRetries 3, the first three errors each get a
     * timer and the fourth is emitted, ending the stream.
     */
    private int retryCount;

    public RetryWithDelay2(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    private  ObservableSource delayOrFail(Throwable throwable) {
        if (++retryCount <= maxRetries) {
            return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
        }
        return Observable.error(throwable);
    }

    @Override
    public Object apply(Object o) {
        return applyRetry((Observable) o);
    }

    public   Observable applyRetry(Observable observable) {
        return observable.flatMap((Function<Throwable, ObservableSource>) (throwable) -> delayOrFail(throwable));
    }
}
