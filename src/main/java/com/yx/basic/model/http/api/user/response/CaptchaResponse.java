package com.yx.basic.model.http.api.user.response;

/**
 * The answer to a verification-code request; test builds of the stand-in return the code itself.
 */
public class CaptchaResponse {

    private String captcha;

    public String getCaptcha() {
        return captcha;
    }
}
