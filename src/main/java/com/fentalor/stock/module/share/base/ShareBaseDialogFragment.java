package com.fentalor.stock.module.share.base;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the share dialogs: shows itself over an activity and reports once how the share ended
 * (shared, failed or cancelled).
 */
public class ShareBaseDialogFragment extends DialogFragment {

    /** How a share ended. */
    public interface ShareResultListener {
        void onSuccess();

        void onFailure();

        void onCancel();
    }

    private ShareResultListener resultListener;
    private boolean reported;

    public void setResultListener(ShareResultListener listener) {
        this.resultListener = listener;
    }

    /** Shows the dialog over the activity; any other context can't host it: the share fails. */
    public void show(Context context) {
        if (context instanceof FragmentActivity && !((FragmentActivity) context).isFinishing()) {
            show(((FragmentActivity) context).getSupportFragmentManager(), getClass().getSimpleName());
        } else {
            notifyFailure();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    protected void notifySuccess() {
        if (report()) {
            resultListener.onSuccess();
        }
    }

    protected void notifyFailure() {
        if (report()) {
            resultListener.onFailure();
        }
    }

    protected void notifyCancel() {
        if (report()) {
            resultListener.onCancel();
        }
    }

    private boolean report() {
        if (reported || resultListener == null) {
            return false;
        }
        reported = true;
        return true;
    }
}
