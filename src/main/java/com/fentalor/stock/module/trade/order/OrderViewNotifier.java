/*
 * Static helpers, one per OrderPageListener event kind, whose bodies are all empty, so calling any
 * of them does nothing with the listener or its arguments. Being abstract with only static
 * members, it is never instantiated.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.response.ModifyRangeResponse;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

import java.util.List;

/**
 * {@link OrderPageListener} 回调的空实现。
 */
public abstract class OrderViewNotifier {

    public static void notifyLoading(OrderPageListener listener) {
    }

    public static void notifyRefresh(OrderPageListener listener) {
    }

    public static void notifyOrdersLoaded(OrderPageListener listener, List ordersModels) {
    }

    public static void notifyModifyRange(OrderPageListener listener, ModifyRangeResponse modifyRangeResponse) {
    }

    public static void notifyQuoteUpdated(OrderPageListener listener, QuoteInfo quoteInfo) {
    }

    public static void notifyQuoteRefreshed(OrderPageListener listener, QuoteInfo quoteInfo) {
    }
}
