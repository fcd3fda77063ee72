package orderitem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One row of an order list: the stock, side, price, quantities, status and time of an order, and
 * the cancel and modify actions it offers (null when not offered). Record rows also carry their
 * date, whether they start a date group, and a tap action.
 */
public class OrderListItem {
    public long orderId;
    public String name;
    public String code;
    public String side;
    public String price;
    public String quantity;
    public String status;
    public String time;
    private boolean nowOrder;
    private Function0<Unit> cancelAction;
    private Function0<Unit> modifyAction;
    private Function0<Unit> onItemClick;
    private String date;
    private boolean showTitle;

    /** A working order (waiting or part traded). */
    public boolean isNowOrder() {
        return nowOrder;
    }

    public void setNowOrder(boolean nowOrder) {
        this.nowOrder = nowOrder;
    }

    public Function0<Unit> getCancelAction() {
        return cancelAction;
    }

    public void setCancelAction(Function0<Unit> cancelAction) {
        this.cancelAction = cancelAction;
    }

    public Function0<Unit> getModifyAction() {
        return modifyAction;
    }

    public void setModifyAction(Function0<Unit> modifyAction) {
        this.modifyAction = modifyAction;
    }

    public Function0<Unit> getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(Function0<Unit> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }
}
