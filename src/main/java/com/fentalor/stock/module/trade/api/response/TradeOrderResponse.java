package com.fentalor.stock.module.trade.api.response;

import android.app.Activity;

import com.yx.basic.common.SingleManager;

import java.util.ArrayList;
import java.util.List;

import event.OrderRefreshEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import orderitem.OrderListItem;
import tradeevent.RefreshEvent;

/** One page of order records; pageNum >= pages means there is no more. */
public class TradeOrderResponse {
    public String nowDate;
    public List<ListBean> list = new ArrayList<>();
    public int pageNum;
    public int pages;

    /** An order record; titleBar marks the first row of a date. */
    public static class ListBean extends TodayOrderListBean {
        private transient boolean titleBar;

        public String getCreateDate() {
            return createDate;
        }

        public boolean isTitleBar() {
            return titleBar;
        }

        public void setTitleBar(boolean titleBar) {
            this.titleBar = titleBar;
        }

        /** The rows of this record; darkMode false draws them for the light record page. */
        public List<OrderListItem> buildOrderItem(Activity activity, boolean darkMode) {
            return buildOrderItem(activity);
        }

        /** Cancels after asking; a success tells every order list to load again. */
        public Function0<Unit> buildCancelMarketAction(Activity activity, Function0<Unit> onDismissed) {
            return buildCancelMarketAction(activity, new ArrayList<>(), ListBean::postOrdersChanged, onDismissed);
        }

        /** Modifies price and quantity; a success tells every order list to load again. */
        public Function0<Unit> buildModifyAction(Activity activity, boolean supportModify) {
            return buildModifyAction(activity, supportModify, ListBean::postOrdersChanged);
        }

        private static Unit postOrdersChanged() {
            SingleManager.getRxBus().post(new OrderRefreshEvent());
            SingleManager.getRxBus().post(new RefreshEvent());
            return Unit.INSTANCE;
        }
    }
}
