package com.yx.quote.domainmodel.stream.bean;

import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * One rank list asked for and its answer: the list code in a market ("HK_ALL", "INDUSTRY_ALL",
 * a plate code, ...), sorted by sortType (1 change rate, 2 change, 3 price, 4 volume,
 * 5 amount, 6 amplitude), direction 1 descending / 0 ascending, the page (from, count), and the
 * permission level; the answer holds the page's quotes, the list's total and how many of the whole
 * list fall in each change-rate band (see Breadth).
 */
public class RankInfo {

    private String market;
    private String code;
    private int sortType;
    private int direction;
    private int from;
    private int count;
    private int subType;
    private int level;
    private int total;
    private List<QuoteInfo> datas;
    private int[] overview;

    public RankInfo() {
    }

    public RankInfo(String market, String code, int sortType, int direction, int from, int count, int subType, int level) {
        this.market = market;
        this.code = code;
        this.sortType = sortType;
        this.direction = direction;
        this.from = from;
        this.count = count;
        this.subType = subType;
        this.level = level;
    }

    public String getMarket() {
        return market;
    }

    public String getCode() {
        return code;
    }

    public int getSortType() {
        return sortType;
    }

    public int getDirection() {
        return direction;
    }

    public int getFrom() {
        return from;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }

    public int getTotal() {
        return total;
    }

    public List<QuoteInfo> getDatas() {
        return datas;
    }

    public int[] getOverview() {
        return overview;
    }

    /** The quote at index of the page, or null. */
    public QuoteInfo getQuoteInfo(int index) {
        return datas == null || index < 0 || index >= datas.size() ? null : datas.get(index);
    }
}
