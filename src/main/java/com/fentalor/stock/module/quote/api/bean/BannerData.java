package com.fentalor.stock.module.quote.api.bean;

/**
 * One banner page: picture, title, tag and where a tap leads (jump type, url, news id).
 */
public class BannerData {

    private String tag;
    private String bannerTitle;
    private String pictureUrl;
    private int newsJumpType;
    private String stepUrl;
    private String newsId;

    public String getTag() {
        return tag;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getNewsJumpType() {
        return newsJumpType;
    }

    public String getStepUrl() {
        return stepUrl;
    }

    public String getNewsId() {
        return newsId;
    }
}
