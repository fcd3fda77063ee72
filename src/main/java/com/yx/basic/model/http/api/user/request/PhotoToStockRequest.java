package com.yx.basic.model.http.api.user.request;

/** Which market's stocks to look for in a picture ("ALL" for every market). */
public class PhotoToStockRequest {
    public final String market;

    public PhotoToStockRequest(String market) {
        this.market = market;
    }
}
