package com.fentalor.stock.module.trade.order;

/**
 * 订单 Fragment 与宿主页面通信的回调接口。
 */
public interface OrderHostCallback {
    /**
     * 设置标题。
     */
    void setHostTitle(CharSequence title);

    /**
     * 刷新宿主页面数据。
     */
    void refreshHost();

    /**
     * 设置子标题。
     */
    void setSubtitle(CharSequence subtitle);

    /**
     * 获取当前市场标识。
     */
    String getCurrentMarket();

    /**
     * 订单修改后通知宿主。
     */
    void onOrderModified();
}
