package com.fentalor.stock.utils;

/**
 * Builds the body that asks for the user's unused quote coupons of one quote access level.
 */
public final class CouponRequestFactory {

    private CouponRequestFactory() {
    }

    public static CouponRequest create(String access) {
        return new CouponRequest(access);
    }

    public static class CouponRequest {
        private final String access;
        private final int status = 0;

        CouponRequest(String access) {
            this.access = access;
        }
    }
}
