package com.fentalor.stock.module.trade.api.response;

import java.util.ArrayList;
import java.util.List;

/** One page of order records; pageNum >= pages means there is no more. */
public class TradeOrderResponse {
    public String nowDate;
    public List<ListBean> list = new ArrayList<>();
    public int pageNum;
    public int pages;

    /** An order record; titleBar marks the first row of a date. */
    public static class ListBean extends TodayOrderListBean {
        private transient boolean titleBar;

        public String getCreateDate() {
            return createDate;
        }

        public boolean isTitleBar() {
            return titleBar;
        }

        public void setTitleBar(boolean titleBar) {
            this.titleBar = titleBar;
        }
    }
}
