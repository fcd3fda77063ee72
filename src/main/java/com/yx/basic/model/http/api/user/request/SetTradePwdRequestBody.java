package com.yx.basic.model.http.api.user.request;

/**
 * Sets the trade password (encrypted by PasswordEncryptor).
 */
public class SetTradePwdRequestBody {

    private String appTraderPwd;

    public void setAppTraderPwd(String appTraderPwd) {
        this.appTraderPwd = appTraderPwd;
    }
}
