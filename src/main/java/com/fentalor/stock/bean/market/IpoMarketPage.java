package com.fentalor.stock.bean.market;

/**
 * The HK page's IPO panel: today's IPO counts (empty until loaded).
 */
public class IpoMarketPage extends MarketItem {
    private IpoMarketCount data = new IpoMarketCount();

    public IpoMarketCount getData() {
        return data;
    }

    public void setData(IpoMarketCount data) {
        this.data = data == null ? new IpoMarketCount() : data;
    }
}
