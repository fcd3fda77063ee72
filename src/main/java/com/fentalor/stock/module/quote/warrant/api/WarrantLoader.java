/*
 * Wraps the warrant endpoints of the quote center in Observables: the list page described by a
 * WarrantRequest, the issuer list, and the per-type counts for one underlying. Each public method
 * hands its body to the matching WarrantService method through the mBaseServices field inherited
 * from BaseLoader, then composes RxSchedulers.io_main() onto the result before returning it.
 */
package com.fentalor.stock.module.quote.warrant.api;

import com.fentalor.stock.module.quote.warrant.api.bean.IssuesResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantRequest;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantResponse;
import com.fentalor.stock.module.quote.warrant.api.bean.WarrantTopResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The warrant/CBBC list calls of the quote service; answers come on the main thread.
 */
public class WarrantLoader extends BaseLoader<WarrantLoader.WarrantService> {

    /**
     * Retrofit declarations: each method posts its body to a path under quote/api/warrant and
     * sends the same Domain-Name header value, quote_center.
     */
    public interface WarrantService {
        @Headers("Domain-Name: quote_center")
        @POST("quote/api/warrant/list/v1")
        Observable<BaseResponse<WarrantResponse>> getWarrant(@Body WarrantRequest request);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/warrant/issuers/v1")
        Observable<BaseResponse<IssuesResponse>> getIssuesList(@Body Map<String, Object> body);

        @Headers("Domain-Name: quote_center")
        @POST("quote/api/warrant/top/v1")
        Observable<BaseResponse<WarrantTopResponse>> queryWarrantTopInfo(@Body Map<String, Object> body);
    }

    public Observable<BaseResponse<WarrantResponse>> getWarrant(WarrantRequest request) {
        return mBaseServices.getWarrant(request).compose(RxSchedulers.io_main());
    }

    public Observable<BaseResponse<IssuesResponse>> getIssuesList() {
        // The issuer call takes no parameters, so an empty map is posted as its body.
        return mBaseServices.getIssuesList(new HashMap<>()).compose(RxSchedulers.io_main());
    }

    /** The counts of an underlying's warrants by type; type 0 counts all. */
    public Observable<BaseResponse<WarrantTopResponse>> queryWarrantTopInfo(String market, String code, int type) {
        // The body is a plain map keyed by market, code and type, and type is boxed to an Integer
        // when it is put in.
        Map<String, Object> body = new HashMap<>();
        body.put("market", market);
        body.put("code", code);
        body.put("type", type);
        return mBaseServices.queryWarrantTopInfo(body).compose(RxSchedulers.io_main());
    }
}
