package com.fentalor.stock.module.quote.api.bean;

/** One banner: its picture and where a tap goes (jump type, target, news id). */
public class BannerData {

    private String pictureUrl;
    private int newsJumpType;
    private String stepUrl;
    private String newsId;

    public String getPictureUrl() { return pictureUrl; }
    public int getNewsJumpType() { return newsJumpType; }
    public String getStepUrl() { return stepUrl; }
    public String getNewsId() { return newsId; }


    private String tag;

    private String bannerTitle;

    public String getTag() {
        return tag;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }
}
