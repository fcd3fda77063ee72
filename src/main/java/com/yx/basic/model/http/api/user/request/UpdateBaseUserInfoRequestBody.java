package com.yx.basic.model.http.api.user.request;

/**
 * The profile fields to change; a field left null stays as it is.
 */
public class UpdateBaseUserInfoRequestBody {

    private String nickname;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
