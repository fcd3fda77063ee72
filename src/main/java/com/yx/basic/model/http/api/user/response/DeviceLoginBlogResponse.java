/*
 * Answer model for the login history: a list of per-login entries with device name, address and
 * time, plus one flag kept only on the client.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.List;

/**
 * The user's login history, one entry a login.
 */
public class DeviceLoginBlogResponse {

    private List<DeviceLoginDetailModel> list;

    /**
     * Returned as held, so null when the answer had no list.
     */
    public List<DeviceLoginDetailModel> getList() {
        return list;
    }

    public static class DeviceLoginDetailModel {
        private String deviceName;
        private String ip;
        /** "yyyy-MM-dd HH:mm:ss". */
        private String createTime;
        /**
         * Marked transient, so Gson skips it and it is false after parsing until setShowDateTitle
         * changes it.
         */
        private transient boolean showDateTitle;

        public String getDeviceName() {
            return deviceName;
        }

        public String getIp() {
            return ip;
        }

        public String getCreateTime() {
            return createTime;
        }

        public boolean isShowDateTitle() {
            return showDateTitle;
        }

        public void setShowDateTitle(boolean showDateTitle) {
            this.showDateTitle = showDateTitle;
        }
    }
}
