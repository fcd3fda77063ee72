package com.yx.basic.model.http.api.user.response;

/**
 * The devices the user is logged in on now, and how many logins the user may hold at once.
 */
public class LoginDeviceInfoResponse {

    private TokenRespV0Model[] tokenRespVOList;
    private int maxLoginCount;

    public TokenRespV0Model[] getTokenRespVOList() {
        return tokenRespVOList == null ? new TokenRespV0Model[0] : tokenRespVOList;
    }

    public int getMaxLoginCount() {
        return maxLoginCount;
    }

    public static class TokenRespV0Model {
        private String deviceName;
        /** "yyyy-MM-dd HH:mm:ss" of the login. */
        private String createTime;
        private boolean current;

        public String getDeviceName() {
            return deviceName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public boolean isCurrent() {
            return current;
        }
    }
}
