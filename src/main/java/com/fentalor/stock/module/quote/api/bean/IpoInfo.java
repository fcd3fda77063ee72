/*
 * Holds one IPO's terms as parsed from the server, with no setters on the outer type, so every
 * field comes from the response. The quantity options pair a share count with its cost and least
 * cash. The financing tiers map amount ranges to rates. The two list getters never hand back null:
 * a missing list reads as a new empty ArrayList, so callers can iterate without checks.
 * QtyAndCharge's selectable flag is the one value in this file that code can change after parsing.
 */
package com.fentalor.stock.module.quote.api.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One IPO as the subscribe screen reads it: fees, financing terms and tiers, the quantity options
 * with their amounts, and times ("yyyy-MM-dd HH:mm:ss"; remaining time in seconds).
 */
public class IpoInfo {

    private String ipoId;
    private String market;
    private String stockCode;
    private String stockName;
    private String exchangeType;
    private int moneyType;
    private double price;
    private double bookingFee;
    private double financingFee;
    private double interestRate;
    private int interestDay;
    private int financingMultiple;
    private String bookFeeOriginal;
    private String bookFeeOriginalFinancing;
    private String tips;
    private String financingTips;
    private List<QtyAndCharge> qtyAndCharges;
    private List<IpoFinancingRatio> ipoFinancingRatios;
    /**
     * Read through getApplied rather than isApplied like the other booleans, so callers use that
     * name.
     */
    private boolean applied;
    private boolean supportCash;
    private boolean supportFinance;
    private boolean enableEnough;
    private int financingAccountDiff;
    private String financingEndTime;
    private String serverTime;
    private long ipoRemainingTime;

    public String getIpoId() { return ipoId; }
    public String getMarket() { return market; }
    public String getStockCode() { return stockCode; }
    public String getStockName() { return stockName; }
    public String getExchangeType() { return exchangeType; }
    public int getMoneyType() { return moneyType; }
    public double getPrice() { return price; }
    public double getBookingFee() { return bookingFee; }
    public double getFinancingFee() { return financingFee; }
    public double getInterestRate() { return interestRate; }
    public int getInterestDay() { return interestDay; }
    public int getFinancingMultiple() { return financingMultiple; }
    public String getBookFeeOriginal() { return bookFeeOriginal; }
    public String getBookFeeOriginalFinancing() { return bookFeeOriginalFinancing; }
    public String getTips() { return tips; }
    public String getFinancingTips() { return financingTips; }
    /**
     * When the list is absent, each call builds a different new empty list, and the field stays
     * null, so items added to the returned list are not kept.
     */
    public List<QtyAndCharge> getQtyAndCharges() { return qtyAndCharges == null ? new ArrayList<>() : qtyAndCharges; }
    /**
     * Same null rule as qtyAndCharges: a missing tier list reads as empty and is not stored back.
     */
    public List<IpoFinancingRatio> getIpoFinancingRatios() { return ipoFinancingRatios == null ? new ArrayList<>() : ipoFinancingRatios; }
    public boolean getApplied() { return applied; }
    public boolean isSupportCash() { return supportCash; }
    public boolean isSupportFinance() { return supportFinance; }
    public boolean isEnableEnough() { return enableEnough; }
    public int getFinancingAccountDiff() { return financingAccountDiff; }
    public String getFinancingEndTime() { return financingEndTime; }
    public String getServerTime() { return serverTime; }
    public long getIpoRemainingTime() { return ipoRemainingTime; }

    /** One quantity option: shares applied, the amount they cost and the least cash for financing. */
    public static class QtyAndCharge {
        /**
         * The field names with underscores are the response keys as written, since nothing here
         * maps them to other names, so renaming a field would leave it unfilled.
         */
        private long shared_applied;
        private double applied_amount;
        private double leastCash;
        /**
         * Starts true, so an option the response does not mark stays selectable until the screen
         * clears it through setSelectable.
         */
        private boolean selectable = true;

        public long getShared_applied() { return shared_applied; }
        public double getApplied_amount() { return applied_amount; }
        public double getLeastCash() { return leastCash; }
        public boolean isSelectable() { return selectable; }
        public void setSelectable(boolean selectable) { this.selectable = selectable; }
    }

    /** A financing tier: the rate for amounts from begin (inclusive) to end (exclusive). */
    public static class IpoFinancingRatio {
        /**
         * Begin is inclusive and end exclusive: with tiers 0–100000 and 100000–500000, an amount
         * of exactly 100000 takes the second tier's interest_rate.
         */
        private double financing_amount_begin;
        private double financing_amount_end;
        private double interest_rate;

        public double getFinancing_amount_begin() { return financing_amount_begin; }
        public double getFinancing_amount_end() { return financing_amount_end; }
        public double getInterest_rate() { return interest_rate; }
    }
}
