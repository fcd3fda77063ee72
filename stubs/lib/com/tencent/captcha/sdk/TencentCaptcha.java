// Stand-in for the Tencent captcha SDK (a sign-in check service that can't be had here): it
// shows no puzzle and reports at once, through the callback's exception path, that the check is
// unavailable.
package com.tencent.captcha.sdk;

public final class TencentCaptcha {

    private TencentCaptcha() {
    }

    public static void init(TencentCaptchaConfig config) {
    }

    public static void start(TencentCaptchaCallback callback, TencentCaptchaParam param) {
        callback.exception(new IllegalStateException("The captcha service is not available"));
    }

    public static void stop() {
    }
}
