/*
 * Answer model for advert pop-ups: a list of entries, each with an image address, a jump kind and
 * a jump target, read only through getters.
 */
package com.yx.basic.model.http.api.user.response;

import java.util.List;

/**
 * The advert pop-ups to show; the first one is shown.
 */
public class AdvertisingPopResponse {

    private List<Data> list;

    /**
     * Returned as held, so null when the answer had no list.
     */
    public List<Data> getList() {
        return list;
    }

    public static class Data {
        private String imageUrl;
        private int jumpType;
        private String jumpUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getJumpType() {
            return jumpType;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }
}
