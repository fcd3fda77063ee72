package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.NewsBean;

import java.util.List;

/** A page of a recommendation tab's feed. */
public class RecommendNewsFlashResponse {

    private List<NewsBean> newsBeanList;

    public List<NewsBean> getNewsBeanList() {
        return newsBeanList;
    }
}
