/*
 * Wraps the entrance list as a single market-list row. The list is kept by reference, so later
 * changes to it show through the getter.
 */
package com.fentalor.stock.bean.market;

import java.util.List;

/**
 * The HK page's entrance grid.
 */
public class ModuleEntrancePage extends MarketItem {
    private final List<ModuleEntranceItem> entranceItemList;

    public ModuleEntrancePage(List<ModuleEntranceItem> entranceItemList) {
        this.entranceItemList = entranceItemList;
    }

    public List<ModuleEntranceItem> getEntranceItemList() {
        return entranceItemList;
    }
}
