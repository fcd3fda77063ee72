/*
 * Meant for compose: apply adds doOnSubscribe, which creates the dialog, and doFinally, which
 * dismisses it. Both go through onMain because subscription and termination may happen off the
 * main thread.
 */
package com.yx.basic.common.rx;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.tip.LoadingDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

/**
 * Shows a loading dialog over the activity from subscription until the stream ends, fails or is
 * disposed. A null message (or a missing activity) shows nothing.
 */
public class WithLoading<T> implements ObservableTransformer<T, T> {
    private final Activity activity;
    private final CharSequence message;
    /**
     * Set and cleared only inside main-thread runnables; nulling it after dismiss makes a repeated
     * finally step do nothing.
     */
    private LoadingDialog dialog;

    public WithLoading(Activity activity) {
        // A null activity yields a null message, so apply returns the upstream unchanged.
        this(activity, activity == null ? null : activity.getString(R.string.waitting));
    }

    public WithLoading(Activity activity, CharSequence message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        if (activity == null || message == null) {
            return upstream;
        }
        return upstream
                .doOnSubscribe(d -> onMain(() -> dialog = LoadingDialog.create(activity, message, false)))
                .doFinally(() -> onMain(() -> {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }));
    }

    /**
     * On the main thread the action runs at once, so the dialog appears before upstream work
     * starting there. From any other thread it is posted to the main looper and runs later.
     */
    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
