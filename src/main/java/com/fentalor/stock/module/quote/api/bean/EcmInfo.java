package com.fentalor.stock.module.quote.api.bean;

/**
 * An international (ECM) offer: its id and name, fee, exchange type (5 = US), currency and amount
 * limits; the screen adds the typed amount and the cash the user can use.
 */
public class EcmInfo {

    private String ecmId;
    private String defineName;
    private double ecmFee;
    private int exchangeType;
    private int moneyType;
    private double minAmount;
    private double maxAmount;
    private transient String subMoney;
    private transient double avaiableUseMoney;

    public String getEcmId() { return ecmId; }
    public String getDefineName() { return defineName; }
    public double getEcmFee() { return ecmFee; }
    public int getExchangeType() { return exchangeType; }
    public int getMoneyType() { return moneyType; }
    public double getMinAmount() { return minAmount; }
    public double getMaxAmount() { return maxAmount; }
    public String getSubMoney() { return subMoney; }
    public void setSubMoney(String subMoney) { this.subMoney = subMoney; }
    public double getAvaiableUseMoney() { return avaiableUseMoney; }
    public void setAvaiableUseMoney(double avaiableUseMoney) { this.avaiableUseMoney = avaiableUseMoney; }
}
