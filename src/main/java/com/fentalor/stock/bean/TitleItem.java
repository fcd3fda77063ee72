/*
 * Holds a section header row's four strings, set once in the constructor; with only getters,
 * changing any text means building a new row.
 */
package com.fentalor.stock.bean;

/** A section title row: title, sub-title, a "more" text and the section type. */
public class TitleItem {
    private final String title;
    private final String subTitle;
    private final String moreText;
    /**
     * The section type is a plain string that nothing here checks.
     */
    private final String type;

    public TitleItem(String title, String subTitle, String moreText, String type) {
        this.title = title;
        this.subTitle = subTitle;
        this.moreText = moreText;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getMoreText() {
        return moreText;
    }

    public String getType() {
        return type;
    }
}
