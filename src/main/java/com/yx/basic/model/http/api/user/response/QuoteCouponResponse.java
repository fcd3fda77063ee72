package com.yx.basic.model.http.api.user.response;

/**
 * Whether the user holds an unused quote coupon.
 */
public class QuoteCouponResponse {

    private boolean quoteCoupon;

    public boolean hasQuoteCoupon() {
        return quoteCoupon;
    }
}
