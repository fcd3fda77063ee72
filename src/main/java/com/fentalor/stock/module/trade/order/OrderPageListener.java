package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.fentalor.stock.module.trade.api.response.StockTradeInfo;
import com.fentalor.stock.module.trade.api.response.TradeQuantityResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * 订单页面回调接口。
 */
public interface OrderPageListener {
    /**
     * 加载开始。
     */
    void onLoadStart();

    /**
     * 加载结束。
     */
    void onLoadFinish();

    /**
     * 订单加载完成。
     */
    void onOrdersLoaded(List orders);

    /**
     * 数量变化。
     */
    void onCountChanged(int count);

    /**
     * 刷新数据。
     */
    void onRefresh();

    /**
     * 行情报价更新。
     */
    void onQuoteUpdated(QuoteInfo quoteInfo);

    /**
     * 提交数据。
     */
    void onSubmitStart();

    /**
     * 交易信息加载完成。
     */
    void onTradeInfoLoaded(StockTradeInfo tradeInfo);

    /**
     * 修改范围加载完成。
     */
    void onModifyRangeLoaded(ModifyRangeResponse modifyRangeResponse);

    /**
     * 最新行情加载完成。
     */
    void onLatestQuoteLoaded(QuoteInfo quoteInfo);

    /**
     * 交易数量加载完成。
     */
    void onTradeQuantityLoaded(TradeQuantityResponse tradeQuantityResponse);

    /**
     * 股票选择。
     */
    void onQuoteSelected(QuoteInfo quoteInfo, boolean success);

    /**
     * 重试。
     */
    void onRetry();
}
