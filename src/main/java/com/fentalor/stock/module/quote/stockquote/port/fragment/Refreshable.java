package com.fentalor.stock.module.quote.stockquote.port.fragment;

/**
 * 界面功能: 刷新接口
 */
public interface Refreshable {
    /**
     * Called by whoever drives refreshes for the implementing screen.
     */
    void refreshData();
}
