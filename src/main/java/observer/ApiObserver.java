package observer;

import com.yx.basic.model.http.engine.exception.NetworkNotConnectedException;
import com.yx.basic.utils.log.YXLog;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The Observer of backend calls: every callback has a body, so subclasses override what they need
 * and call super. Failures are logged.
 */
public abstract class ApiObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull T t) {
    }

    @Override
    public void onError(@NonNull Throwable e) {
        if (e instanceof NetworkNotConnectedException) {
            YXLog.w("ApiObserver", "no network");
        } else {
            YXLog.e("ApiObserver", "request failed: " + e);
        }
    }

    @Override
    public void onComplete() {
    }
}
