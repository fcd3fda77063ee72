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
    private int quantity;
    private int direction;
    private long createTime;
    private long updateTime;
    private int status;

    /**
     * All fields start at zero. price, createTime and updateTime have no setter, so they stay 0
     * unless read from a Parcel.
     */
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
     * int. Changing one side only shifts every later read.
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
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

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
    }

    public static final Parcelable.Creator<OrderParams> CREATOR = new Parcelable.Creator<OrderParams>() {
        @Override
        public OrderParams createFromParcel(Parcel source) {
            return new OrderParams(source);
        }

        @Override
        public OrderParams[] newArray(int size) {
            return new OrderParams[size];
        }
    };
}
