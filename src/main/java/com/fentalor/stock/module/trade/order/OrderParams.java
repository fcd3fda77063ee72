/*
 * Holds one order's prices, quantity, direction, times, status, market, code, order type and an
 * optional nested Condition, and carries them across Android Parcels. Values arrive through the
 * setters or the Parcel constructor; price, createTime and updateTime have no setter, so they are
 * filled only from a Parcel. Getters exist only for order type, quantity and condition. CREATOR
 * rebuilds instances by reading fields in the order writeToParcel writes them, and Condition
 * parcels itself as a single string.
 */
package com.fentalor.stock.module.trade.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单参数模型。
 *
 */
public class OrderParams implements Parcelable {
    private double price;
    private double avgPrice;
    private double limitPrice;
    private double stopPrice;
    private double takeProfitPrice;
    /**
     * Whole units as an int, unlike the double quantity taken by OrderDialogActions.submitOrder.
     */
    private int quantity;
    private int direction;
    private long createTime;
    private long updateTime;
    private int status;
    private String market;
    private String code;
    private String orderType;
    private Condition condition;

    public OrderParams() {
    }

    public void setStopPrice(double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public void setTakeProfitPrice(double takeProfitPrice) {
        this.takeProfitPrice = takeProfitPrice;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAvgPrice(double avgPrice) {
        this.avgPrice = avgPrice;
    }

    public void setLimitPrice(double limitPrice) {
        this.limitPrice = limitPrice;
    }

    /**
     * Must match the Parcel constructor field for field: five doubles, two ints, two longs, one
     * int, then market, code, order type and condition. Changing one side only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.price);
        dest.writeDouble(this.avgPrice);
        dest.writeDouble(this.limitPrice);
        dest.writeDouble(this.stopPrice);
        dest.writeDouble(this.takeProfitPrice);
        dest.writeInt(this.quantity);
        dest.writeInt(this.direction);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.status);
        dest.writeString(this.market);
        dest.writeString(this.code);
        dest.writeString(this.orderType);
        // writeParcelable records the Condition's class name before its content and accepts null,
        // which is read back as null.
        dest.writeParcelable(this.condition, flags);
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public String getOrderType() {
        return orderType;
    }

    public int getQuantity() {
        return quantity;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * A Parcel has no field names, only positions, so each read takes the next value in the order
     * writeToParcel produced.
     */
    protected OrderParams(Parcel in) {
        this.price = in.readDouble();
        this.avgPrice = in.readDouble();
        this.limitPrice = in.readDouble();
        this.stopPrice = in.readDouble();
        this.takeProfitPrice = in.readDouble();
        this.quantity = in.readInt();
        this.direction = in.readInt();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.status = in.readInt();
        this.market = in.readString();
        this.code = in.readString();
        this.orderType = in.readString();
        // Condition's class loader is passed so the nested class can be resolved when the parcel
        // is read back.
        this.condition = in.readParcelable(Condition.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels an
     * OrderParams.
     */
    public static final Parcelable.Creator<OrderParams> CREATOR = new Parcelable.Creator<OrderParams>() {
        @Override
        public OrderParams createFromParcel(Parcel source) {
            return new OrderParams(source);
        }

        @Override
        public OrderParams[] newArray(int size) {
            // Returns an array of the requested size whose slots start as null.
            return new OrderParams[size];
        }
    };

    /** The condition of a condition order: its type ("33" take-profit/stop-loss, "43" otherwise). */
    public static class Condition implements Parcelable {
        /**
         * Parcelled alone via writeString, so a null type survives the round trip as null.
         */
        private String conditionType;

        public Condition() {
        }

        /**
         * Reads the single string that writeToParcel below writes.
         */
        protected Condition(Parcel in) {
            conditionType = in.readString();
        }

        public String getConditionType() {
            return conditionType;
        }

        public void setConditionType(String conditionType) {
            this.conditionType = conditionType;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(conditionType);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Needed by readParcelable in the OrderParams constructor to rebuild the condition.
         */
        public static final Parcelable.Creator<Condition> CREATOR = new Parcelable.Creator<Condition>() {
            @Override
            public Condition createFromParcel(Parcel source) {
                return new Condition(source);
            }

            @Override
            public Condition[] newArray(int size) {
                return new Condition[size];
            }
        };
    }
}
