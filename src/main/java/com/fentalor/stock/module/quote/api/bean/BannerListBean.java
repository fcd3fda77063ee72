package com.fentalor.stock.module.quote.api.bean;

import java.util.List;

/** The banner row of a feed: its pages. */
public class BannerListBean {

    private List<BannerData> bannerDataList;

    public List<BannerData> getBannerDataList() {
        return bannerDataList;
    }

    public void setBannerDataList(List<BannerData> bannerDataList) {
        this.bannerDataList = bannerDataList;
    }
}
