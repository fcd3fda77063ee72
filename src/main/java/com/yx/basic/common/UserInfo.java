package com.yx.basic.common;

/**
 * The signed-in user (or the guest) of this app.
 */
public class UserInfo {

    private long xUid;

    public long getXUid() {
        return xUid;
    }
}
