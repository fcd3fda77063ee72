package com.fentalor.stock.module.trade.api.response;

import java.util.List;

/** The user's assets by card (account kind) and by asset kind and currency. */
public class AssetsResponse {
    public List<HoldAssetItem> holdAssetRespVOS;
    public List<AssetKindDetail> assetKindDetailList;

    /** One card's holdings and orders. */
    public static class HoldAssetItem {
        public int appCardType;
        public String fundAccount;
        public String currency;
        public double cash;
        public double marketValue;
        public double totalAsset;
        public List<HoldInfo> holdInfos;
        public List<TodayOrderListBean> todayOrders;
        public List<TodayOrderListBean> conditionOrders;
        public List<TodayOrderListBean> smartOrders;
    }

    public static class AssetKindDetail {
        public int assetKind;
        public String currency;
    }
}
