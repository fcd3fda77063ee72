/*
 * Parsed group-buy answer per order. The public snake_case fields match their keys directly, while
 * canBuy and btnText are filled from can_buy and btn_text through Gson's SerializedName.
 */
package com.fentalor.stock.module.quote.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Group-buy state of the asked orders (status 1 to 3 shows the group panel). */
public class GroupBuyResponse {

    public List<OrderListBean> order_list;

    public static class OrderListBean {
        public int status;
        /**
         * Links each answer back to the order_id_str sent in the request.
         */
        public String order_id_str;
        private String desc;
        @SerializedName("can_buy")
        private boolean canBuy;
        @SerializedName("btn_text")
        private String btnText;

        public String getDesc() { return desc; }
        public boolean isCanBuy() { return canBuy; }
        public String getBtnText() { return btnText; }
    }
}
