// Stand-in for the Tencent captcha SDK: the result callback.
package com.tencent.captcha.sdk;

import org.json.JSONObject;

public interface TencentCaptchaCallback {
    void exception(Throwable throwable);

    void finish(RetCode retCode, JSONObject result);
}
