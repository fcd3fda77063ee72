package com.fentalor.stock.module.quote.api.bean;

import java.util.List;

/** A multi-asset column of the search landing list: heading, sub-heading and its blocks. */
public class MultiassetBean {

    /** One block (an ETF) of a column. */
    public static class BlockBean {
        public String name;
        public String code;
    }

    public String clomunId;
    public String columnHeading;
    public String columnSubhead;
    public List<BlockBean> blocks;

    public List<BlockBean> getBlocks() {
        return blocks;
    }

    public String getClomunId() {
        return clomunId;
    }

    public String getColumnHeading() {
        return columnHeading;
    }

    public String getColumnSubhead() {
        return columnSubhead;
    }
}
