package com.yx.basic.common;

/**
 * The signed-in user (or the guest) of this app.
 */
public class UserInfo {

    private long xUid;
    private long uuid;
    private String token;
    private int languageHk = 2;
    private boolean tradeLogin;

    public long getXUid() {
        return xUid;
    }

    public long getUuid() {
        return uuid;
    }

    public void setUuid(long uuid) {
        this.uuid = uuid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * A user is logged in when the server gave a token for a user id.
     */
    public boolean isLogin() {
        return xUid != 0 && token != null && !token.isEmpty();
    }

    public int getLanguageHk() {
        return languageHk;
    }

    public void setLanguageHk(int languageHk) {
        this.languageHk = languageHk;
    }

    public boolean isTradeLogin() {
        return tradeLogin;
    }

    public void setTradeLogin(boolean tradeLogin) {
        this.tradeLogin = tradeLogin;
    }
}
