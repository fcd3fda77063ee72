/*
 * A plain holder for one starred news item: every field except selected is read-only through its
 * getter, and selected is the one value changed after the item is built.
 */
package com.fentalor.stock.module.information.api.bean;

import java.util.List;

/**
 * A news item the user starred.
 */
public class StarNews {

    private String newsId;
    private String title;
    private String source;
    /** Publish time, epoch milliseconds. */
    private long publishTime;
    private List<String> imageUrl;
    /** 1 or 2: how the detail page opens it. */
    private int skipType;
    /**
     * Set through setSelected; transient, so serialization leaves it out and it takes no value
     * from the data the item is read from.
     */
    private transient boolean selected;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public List<String> getImageUrl() {
        return imageUrl;
    }

    public int getSkipType() {
        return skipType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
