/*
 * Answer model for stocks found in a picture; each entry turns into a Stock through Stock.newStock
 * with its market, code and name.
 */
package com.yx.basic.model.http.api.user.response;

import com.yx.quote.domainmodel.model.Stock;

import java.util.List;

/** The stocks found in a picture. */
public class PhotoToStockResponse {

    public List<ArrListBean> arr_list;

    public static class ArrListBean {
        public String market;
        public String code;
        public String name;

        public Stock toStock() {
            return Stock.newStock(market, code, name);
        }
    }
}
