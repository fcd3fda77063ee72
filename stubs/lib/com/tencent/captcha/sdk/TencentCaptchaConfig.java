// Stand-in for the Tencent captcha SDK: its start-up configuration.
package com.tencent.captcha.sdk;

import android.content.Context;

public final class TencentCaptchaConfig {

    public interface ITencentCaptchaPrivacyPolicy {
        boolean userAgreement();
    }

    public interface ICaptchaDeviceInfoProvider {
        String getAndroidId();
    }

    public static final class Builder {
        /**
         * Ignores all three arguments, unlike the SDK's builder, which uses them.
         */
        public Builder(Context context, ITencentCaptchaPrivacyPolicy policy, ICaptchaDeviceInfoProvider provider) {
        }

        public TencentCaptchaConfig build() {
            return new TencentCaptchaConfig();
        }
    }
}
