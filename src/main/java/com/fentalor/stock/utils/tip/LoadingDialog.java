/*
 * Shows a blocking progress dialog over an activity and remembers the most recently created one in
 * a static field. create builds the dialog, sets its texts through update, shows it and records it
 * as current; dismissCurrent and dismiss both clear that record. Options lets callers supply the
 * title and message, but prepare must run with an activity before applyOptions reads them.
 */
package com.fentalor.stock.utils.tip;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentalor.stock.R;

/**
 * The blocking "please wait" dialog: a spinner with an optional title and a message. The dialog
 * created last is the current one, which dismissCurrent closes.
 */
public class LoadingDialog extends Dialog {

    /**
     * Texts of a loading dialog, read after prepare(activity).
     */
    public interface Options {
        void prepare(Activity activity);

        CharSequence getTitle();

        CharSequence getMessage();
    }

    /**
     * No title, and the standard "waiting" message.
     */
    public static class DefaultOptions implements Options {
        private CharSequence message;

        @Override
        public void prepare(Activity activity) {
            // Until prepare runs, getMessage returns null, which hides the message line.
            message = activity.getString(R.string.waitting);
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public CharSequence getMessage() {
            return message;
        }
    }

    /**
     * The last dialog created; this static reference holds its activity until the dialog is
     * dismissed.
     */
    private static LoadingDialog current;

    private final TextView titleView;
    private final TextView messageView;

    private LoadingDialog(Activity activity) {
        super(activity, R.style.YXDialog);
        setContentView(R.layout.loading_dialog);
        // With a transparent window background, only the layout's own drawing shows around the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titleView = findViewById(R.id.loading_title);
        messageView = findViewById(R.id.loading_message);
    }

    /**
     * Creates and shows a loading dialog; null when the activity is missing or finishing.
     */
    public static LoadingDialog create(Activity activity, CharSequence message, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setCancelable(cancelable);
        // Outside taps never close it, even when cancelable lets the back key do so.
        dialog.setCanceledOnTouchOutside(false);
        dialog.update(null, message);
        dialog.show();
        // A newer dialog replaces the record without dismissing the older one.
        current = dialog;
        return dialog;
    }

    public void update(CharSequence title, CharSequence message) {
        setText(titleView, title);
        setText(messageView, message);
    }

    public void applyOptions(Options options) {
        update(options.getTitle(), options.getMessage());
    }

    public static void dismissCurrent() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    @Override
    public void dismiss() {
        // Only the recorded dialog clears the record, so dismissing an older dialog leaves the
        // newer one tracked.
        if (current == this) {
            current = null;
        }
        // Skipping super when the dialog is not showing makes a second dismiss call do nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text hides the view, so a missing title takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
