package com.fentalor.stock.module.quote.api.bean;

import java.io.Serializable;

/**
 * A user's HK IPO application: type 1 cash or 2 financing, quantity, amounts, and for financing the
 * cash part, the loan (financingBalance), its interest (financingAmount), rate and days.
 */
public class IpoRecordInfo implements Serializable {

    private String ipoId;
    private String applyId;
    private int applyType;
    private long applyQuantity;
    private double applyAmount;
    private double cash;
    private double financingAmount;
    private double financingBalance;
    private double interestRate;
    private int interestDay;

    public String getIpoId() { return ipoId; }
    public String getApplyId() { return applyId; }
    public int getApplyType() { return applyType; }
    public long getApplyQuantity() { return applyQuantity; }
    public double getApplyAmount() { return applyAmount; }
    public double getCash() { return cash; }
    public double getFinancingAmount() { return financingAmount; }
    public double getFinancingBalance() { return financingBalance; }
    public double getInterestRate() { return interestRate; }
    public int getInterestDay() { return interestDay; }
}
