package com.yx.basic.model.http.api.user.response;

/**
 * How many messages the user (or the guest) has not read yet.
 */
public class UnreadMessageResponse {
    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }
}
