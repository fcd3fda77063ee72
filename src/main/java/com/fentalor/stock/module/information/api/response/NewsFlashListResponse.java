package com.fentalor.stock.module.information.api.response;

import com.fentalor.stock.module.information.api.bean.NewsFlash;

import java.util.List;

/** A page of news flashes and the offset of the next page. */
public class NewsFlashListResponse {

    private List<NewsFlash> newsFlashList;
    private int offset;
    private String nextToken;

    public List<NewsFlash> getNewsFlashList() {
        return newsFlashList;
    }

    public int getOffset() {
        return offset;
    }

    public String getNextToken() {
        return nextToken;
    }
}
