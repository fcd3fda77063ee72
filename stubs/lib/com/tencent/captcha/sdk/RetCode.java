// Stand-in for the Tencent captcha SDK: the result code (0 = done).
package com.tencent.captcha.sdk;

public final class RetCode {

    private final int code;

    public RetCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
