package com.fentalor.stock.module.information.api;

import com.fentalor.stock.module.information.api.response.StarListResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The news calls: the signed-in user's starred news.
 */
public class InformationLoader extends BaseLoader<InformationLoader.InformationService> {

    public interface InformationService {
        @Headers("Domain-Name: trade_center")
        @GET("news/api/star-news-list/v1")
        Observable<BaseResponse<StarListResponse>> getStarNewsList(@Query("pageSize") int pageSize, @Query("offset") int offset);

        @Headers("Domain-Name: trade_center")
        @POST("news/api/star-news/v1")
        Observable<BaseResponse<Object>> starInformation(@Body Map<String, Object> body);
    }

    /** A page of pageSize starred news from offset on. */
    public Observable<BaseResponse<StarListResponse>> getStarNewsList(int pageSize, int offset) {
        return mBaseServices.getStarNewsList(pageSize, offset).compose(RxSchedulers.io_main());
    }

    /** Stars (true) or unstars (false) the news of the ids joined by "|". */
    public Observable<BaseResponse<Object>> starInformation(String newsIds, boolean star) {
        Map<String, Object> body = new HashMap<>();
        body.put("newsIds", newsIds);
        body.put("star", star);
        return mBaseServices.starInformation(body).compose(RxSchedulers.io_main());
    }
}
