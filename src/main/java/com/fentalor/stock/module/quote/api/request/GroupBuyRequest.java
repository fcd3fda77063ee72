/*
 * Request body listing the orders whose group-buy state is asked; each entry pairs an order id
 * string with a business type.
 */
package com.fentalor.stock.module.quote.api.request;

import java.util.ArrayList;
import java.util.List;

/** The orders whose group-buy state is asked. */
public class GroupBuyRequest {

    /**
     * Starts as an empty list rather than null, so entries can be added at once.
     */
    public List<BizOrderListBean> biz_order_list = new ArrayList<>();

    public static class BizOrderListBean {
        public String order_id_str;
        public int biz_type;

        public BizOrderListBean(String orderId, int bizType) {
            this.order_id_str = orderId;
            this.biz_type = bizType;
        }
    }
}
