/*
 * Holds the parsed banner list; the getter passes null through when the response has none.
 */
package com.fentalor.stock.module.quote.api.response;

import com.fentalor.stock.module.quote.api.bean.BannerData;

import java.util.List;

/** The banners of one place. */
public class BannerResponse {

    private List<BannerData> bannerList;

    public List<BannerData> getBannerList() { return bannerList; }
}
