package com.fentalor.stock.module.quote.stockquote.port.fragment;

/**
 * 界面功能: 刷新辅助方法
 */
public abstract class FragmentRefreshHelper {

    public static boolean canRefresh(Refreshable refreshable) {

        return false;
    }

    public static void addRefreshListener(Refreshable refreshable) {

    }

    public static void removeRefreshListener(Refreshable refreshable) {

    }
}
