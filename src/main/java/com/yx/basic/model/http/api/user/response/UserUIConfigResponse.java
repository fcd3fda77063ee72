package com.yx.basic.model.http.api.user.response;

/**
 * How a configured entry (banner, advert) opens its target.
 */
public class UserUIConfigResponse {

    public static final int JUMP_H5 = 1;
    public static final int JUMP_APP = 2;
    public static final int JUMP_EXPLORER = 3;
}
