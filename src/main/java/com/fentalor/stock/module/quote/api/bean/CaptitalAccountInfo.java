package com.fentalor.stock.module.quote.api.bean;

/** The cash a user can put into IPO applications in one currency. */
public class CaptitalAccountInfo {

    private int moneyType;
    private String yxIpoBalance;

    public int getMoneyType() { return moneyType; }
    public String getYxIpoBalance() { return yxIpoBalance; }
}
