package com.fentalor.stock.bean;

/**
 * A row of a bottom list dialog: its title and a hint under it.
 */
public class DialogItem {

    private final String title;
    private final String hint;

    public DialogItem(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }
}
