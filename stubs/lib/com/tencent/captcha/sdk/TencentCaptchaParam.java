// Stand-in for the Tencent captcha SDK: where and for which app the puzzle shows.
package com.tencent.captcha.sdk;

import android.webkit.WebView;

public final class TencentCaptchaParam {

    public static final class Builder {
        public Builder setWebView(WebView webView) {
            return this;
        }

        public Builder setCaptchaAppid(String appId) {
            return this;
        }

        public TencentCaptchaParam build() {
            return new TencentCaptchaParam();
        }
    }
}
