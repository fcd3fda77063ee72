package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.StarNews;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's starred news, newest star first.
 */
public class StarListResponse {

    private List<StarNews> starNewsList;

    public List<StarNews> getStarNewsList() {
        return starNewsList == null ? new ArrayList<>() : starNewsList;
    }
}
