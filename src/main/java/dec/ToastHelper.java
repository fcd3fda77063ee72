package dec;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows the app's toasts. Callers pass: short (true) or long duration; whether the new toast
 * replaces the one still showing; the position (0 = the system's place near the bottom,
 * 1 = centred); and an extra vertical offset in pixels. Must run on the main thread.
 */
public final class ToastHelper {
    private static Toast current;

    private ToastHelper() {
    }

    public static void show(Context context, String msg, boolean isShort, boolean replace, int position, int yOffset) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (replace && current != null) {
            current.cancel();
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), msg,
                isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        if (position == 1) {
            toast.setGravity(Gravity.CENTER, 0, yOffset);
        } else if (yOffset != 0) {
            toast.setGravity(toast.getGravity(), toast.getXOffset(), toast.getYOffset() + yOffset);
        }
        current = toast;
        toast.show();
    }
}
