/*
 * Immutable data for one grid entrance. The constructor sets every field once, and the getters
 * return the values unchanged, so an item is built whole and can then be passed around as it is.
 */
package com.fentalor.stock.bean.market;

import android.view.View;

/**
 * One entrance of the HK page's grid: its name, icon, jump (type and url) and tap handler.
 */
public class ModuleEntranceItem {
    private final String moduleName;
    private final String iconUrl;
    private final int jumpType;
    private final String jumpUrl;
    /**
     * Stored exactly as passed, with no null check, so code that reads it through getClickListener
     * must allow for a null listener.
     */
    private final View.OnClickListener clickListener;
    private final int iconResId;

    public ModuleEntranceItem(String moduleName, String iconUrl, int jumpType, String jumpUrl,
                              View.OnClickListener clickListener, int iconResId) {
        this.moduleName = moduleName;
        this.iconUrl = iconUrl;
        this.jumpType = jumpType;
        this.jumpUrl = jumpUrl;
        this.clickListener = clickListener;
        this.iconResId = iconResId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getIconResId() {
        return iconResId;
    }
}
