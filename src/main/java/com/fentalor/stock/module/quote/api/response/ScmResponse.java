package com.fentalor.stock.module.quote.api.response;

import java.util.List;

/**
 * The Stock Connect quotas of one direction: per market its daily quota, the balance left and
 * the day's net buy.
 */
public class ScmResponse {
    private List<Quota> list;

    public List<Quota> getList() {
        return list;
    }

    public static class Quota {
        private String market;
        private double quota;
        private double balance;
        private double netBuy;

        public String getMarket() { return market; }
        public double getQuota() { return quota; }
        public double getBalance() { return balance; }
        public double getNetBuy() { return netBuy; }
    }
}
