package com.fentalor.stock.bean;

import com.fentalor.stock.utils.ResourceUtils;

/** A list row that only says the list is empty. */
public class EmptyStateItem {
    private final int stringRes;

    public EmptyStateItem(int stringRes) {
        this.stringRes = stringRes;
    }

    public String getText() {
        return ResourceUtils.getString(stringRes);
    }
}
