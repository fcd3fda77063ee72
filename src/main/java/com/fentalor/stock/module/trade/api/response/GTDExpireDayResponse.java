package com.fentalor.stock.module.trade.api.response;

/**
 * How many days a good-till-date order may stay open, as the server writes it.
 */
public class GTDExpireDayResponse {

    private String orderExpiryDate;

    public String getOrderExpiryDate() {
        return orderExpiryDate;
    }
}
