package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/** The investment topics of the search landing list. */
public class SearchRecommendResponse {

    public List<ListBean> list;

    public static class ListBean {
        public String title;
        public String subTitle;
        public List<ItemsBean> items;

        public static class ItemsBean {
            /** How the topic opens (YXUtils.openAdBanner). */
            public int jumpType;
            public String jumpUrl;
            public String icon;
            public String title;
            public String subTitle;
        }
    }
}
