/*
 * Callback contract for an order dialog: an implementer handles stock choice and refresh,
 * confirmed quotes, submission of new, modified and condition-modified orders, quantity ranges,
 * message formatting and dismissal. The entrust, modify and condition-modify submits each receive
 * a prepared request object together with the YXDialog on screen, while submitOrder takes the raw
 * stock, action, price, quantity and condition flag.
 */
package com.fentalor.stock.module.trade.order;

import com.fentalor.stock.module.trade.api.request.EntrustOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyConditionOrderRequest;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.views.dialog.YXDialog;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * 订单弹窗操作接口。
 */
public interface OrderDialogActions {

    /**
     * 选择股票。
     */
    void onStockSelected(Stock stock);

    /**
     * 刷新股票信息。
     */
    void onStockRefresh(Stock stock, boolean showLoading);

    /**
     * Confirmation carries the stock code and market type as plain strings next to the target
     * Stock and its QuoteInfo, so an implementer receives all four together.
     */
    void onQuoteConfirmed(String stockCode, String mktType, Stock targetStock, QuoteInfo quoteInfo);

    /**
     * 提交委托订单。
     */
    void submitEntrust(String mktType, long orderPrice, EntrustOrderRequest request, YXDialog dialog);

    /**
     * 提交修改订单。
     */
    void submitModify(long orderId, Stock stock, ModifyOrderRequest request, YXDialog dialog);

    /**
     * 提交条件修改订单。
     */
    void submitConditionModify(long orderId, Stock stock, ModifyConditionOrderRequest request, YXDialog dialog);

    /**
     * 提交订单。
     */
    void submitOrder(Stock stock, String action, long price, double quantity, boolean isConditionOrder);

    /**
     * 确认操作。
     */
    void onConfirm();

    /**
     * 计算数量范围。
     */
    double[] calculateQuantityRange(double price, int mode, String action, Stock stock);

    /**
     * 格式化订单消息。
     */
    String formatOrderMessage(int code, String msg);

    /**
     * 获取股票代码。
     */
    String getStockCode(Stock stock);

    /**
     * 弹窗关闭回调。
     */
    void onDialogDismiss();
}
