package com.fentalor.stock.module.trade.api.response;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.request.ModifyOrderRequest;
import com.fentalor.stock.utils.OrderTextUtils;
import com.fentalor.stock.utils.ResourceUtils;
import com.fentalor.stock.utils.tip.Tip;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import orderitem.OrderListItem;

/**
 * One order of today: side "B"/"S", entrust and traded quantities, status ("2" waiting, "3" part
 * traded, "0" all traded, "6" cancelled, "7" part cancelled, "-1" failed, "8" scrapped) and whether
 * it may still be cancelled or modified (flag 1).
 */
public class TodayOrderListBean {
    public long orderId;
    public String market;
    public String symbol;
    public String symbolName;
    public String entrustSide;
    public String entrustType;
    public double entrustPrice;
    public double entrustQty;
    public double businessQty;
    public double businessAvgPrice;
    public String currency;
    public String createDate;
    public String createTime;
    public String status;
    public int cancelFlag;
    public int modifyFlag;

    /** Still working at the exchange (waiting or part traded). */
    public boolean isActive() {
        return "2".equals(status) || "3".equals(status);
    }

    public boolean isSupportModify() {
        return modifyFlag == 1;
    }

    /** The list rows of this order: one row carrying its stock, side, price, quantities and status. */
    public List<OrderListItem> buildOrderItem(Activity activity) {
        OrderListItem item = new OrderListItem();
        item.orderId = orderId;
        item.name = symbolName;
        item.code = symbol + "." + (market == null ? "" : market.toUpperCase());
        item.side = ResourceUtils.getString("B".equals(entrustSide) ? R.string.order_side_buy : R.string.order_side_sell);
        item.price = plain(entrustPrice);
        item.quantity = plain(businessQty) + "/" + plain(entrustQty);
        item.status = OrderTextUtils.getStatusText(status);
        item.time = createTime == null ? "" : createTime.length() > 16 ? createTime.substring(11, 19) : createTime;
        item.setNowOrder(isActive());
        item.setDate(createDate);
        List<OrderListItem> items = new ArrayList<>(1);
        items.add(item);
        return items;
    }

    /**
     * The cancel action of a cancellable order (else null): asks first, then cancels; on success
     * the order leaves `orders` and onCancelled runs, a refusal shows the server's message; closing
     * the question runs onDismissed.
     */
    public Function0<Unit> buildCancelMarketAction(Activity activity, List<? extends TodayOrderListBean> orders,
                                                   Function0<Unit> onCancelled, Function0<Unit> onDismissed) {
        if (cancelFlag != 1) {
            return null;
        }
        return () -> {
            Tip.showCancelableDialog(activity, ResourceUtils.getString(R.string.order_cancel_confirm, symbolName),
                    () -> TradeLoader.get().cancelOrder(orderId).subscribe(response -> {
                        if (response.isSuccess()) {
                            orders.remove(this);
                            onCancelled.invoke();
                        } else {
                            Tip.showToastText(response.getMsg());
                        }
                    }, e -> Tip.showToastText(e.getMessage())),
                    onDismissed::invoke);
            return Unit.INSTANCE;
        };
    }

    /**
     * The modify action (null unless supported and still open): a dialog with the price and
     * quantity; the new values go to the server and onModified runs once it accepts them.
     */
    public Function0<Unit> buildModifyAction(Activity activity, boolean supportModify, Function0<Unit> onModified) {
        if (!supportModify || modifyFlag != 1) {
            return null;
        }
        return () -> {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_modify_order, null);
            EditText price = view.findViewById(R.id.et_price);
            EditText quantity = view.findViewById(R.id.et_quantity);
            price.setText(plain(entrustPrice));
            quantity.setText(plain(entrustQty));
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.order_modify)
                    .setView(view)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        ModifyOrderRequest request = new ModifyOrderRequest();
                        request.orderId = orderId;
                        try {
                            request.entrustPrice = Double.parseDouble(price.getText().toString());
                            request.entrustQty = Double.parseDouble(quantity.getText().toString());
                        } catch (NumberFormatException e) {
                            Tip.showToastText(ResourceUtils.getString(R.string.order_modify_invalid));
                            return;
                        }
                        TradeLoader.get().modifyOrder(request).subscribe(response -> {
                            if (response.isSuccess()) {
                                onModified.invoke();
                            } else {
                                Tip.showToastText(response.getMsg());
                            }
                        }, e -> Tip.showToastText(e.getMessage()));
                    })
                    .show();
            return Unit.INSTANCE;
        };
    }

    private static String plain(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
