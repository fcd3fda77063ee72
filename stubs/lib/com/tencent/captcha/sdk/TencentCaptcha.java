// Stand-in for the Tencent captcha SDK (a sign-in check service that can't be had here): it
// shows no puzzle and reports, through the callback's exception path and (like the service's own
// answer) on a later turn of the main thread, that the check is unavailable.
package com.tencent.captcha.sdk;

import android.os.Handler;
import android.os.Looper;

public final class TencentCaptcha {

    private TencentCaptcha() {
    }

    public static void init(TencentCaptchaConfig config) {
    }

    public static void start(TencentCaptchaCallback callback, TencentCaptchaParam param) {
        new Handler(Looper.getMainLooper()).post(
                () -> callback.exception(new IllegalStateException("The captcha service is not available")));
    }

    public static void stop() {
    }
}
