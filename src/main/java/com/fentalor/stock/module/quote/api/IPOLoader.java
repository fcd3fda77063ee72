package com.fentalor.stock.module.quote.api;

import com.fentalor.stock.bean.market.IpoMarketCount;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.basic.model.http.engine.base.RxSchedulers;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;

/**
 * The IPO service. Answers arrive on the main thread.
 */
public class IPOLoader extends BaseLoader<IPOLoader.IPOService> {

    public interface IPOService {
        // ---- market tab (issue 8) ----
        @Headers("Domain-Name: quote_center")
        @GET("quote/api/ipo/today-count/v1")
        Observable<BaseResponse<IpoMarketCount>> ipoTodayCount();
    }

    // ---- market tab (issue 8) ----

    /** Today's HK IPO counts by stage. */
    public Observable<BaseResponse<IpoMarketCount>> queryIpoTodayCount() {
        return mBaseServices.ipoTodayCount().compose(RxSchedulers.io_main());
    }
}
