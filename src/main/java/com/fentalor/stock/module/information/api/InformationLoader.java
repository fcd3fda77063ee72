package com.fentalor.stock.module.information.api;

import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.response.NewsFlashListResponse;
import com.fentalor.stock.module.information.api.response.RecommendNewsFlashResponse;
import com.fentalor.stock.module.information.api.response.StarListResponse;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import com.yx.basic.model.http.engine.base.RxSchedulers;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The news calls: the signed-in user's starred news, the 7x24 news flash, the recommendation
 * feeds, a news item's text, "not interested" feedback and the report of the news a feed showed.
 */
public class InformationLoader extends BaseLoader<InformationLoader.InformationService> {

    public interface InformationService {
        @Headers("Domain-Name: trade_center")
        @GET("news/api/star-news-list/v1")
        Observable<BaseResponse<StarListResponse>> getStarNewsList(@Query("pageSize") int pageSize, @Query("offset") int offset);

        @Headers("Domain-Name: trade_center")
        @POST("news/api/star-news/v1")
        Observable<BaseResponse<Object>> starInformation(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @GET("news/api/news-flash-list/v1")
        Observable<BaseResponse<NewsFlashListResponse>> getNewsFlashList(@Query("offset") int offset,
                @Query("requestTime") long requestTime, @Query("pageSize") int pageSize,
                @Query("nextToken") String nextToken, @Query("market") String market,
                @Query("markets") String markets, @Query("zht") int zht);

        @Headers("Domain-Name: trade_center")
        @GET("news/api/recommend-news/v1")
        Observable<BaseResponse<RecommendNewsFlashResponse>> getRecommendFlashNews(@Query("tabId") int tabId,
                @Query("lastNewsId") String lastNewsId, @Query("lastPublishTime") long lastPublishTime,
                @Query("language") int language);

        @Headers("Domain-Name: trade_center")
        @GET("news/api/news-detail/v1")
        Observable<BaseResponse<NewsBean>> getNewsDetail(@Query("newsId") String newsId);

        @Headers("Domain-Name: trade_center")
        @POST("news/api/news-feedback/v1")
        Observable<BaseResponse<Object>> newsFeedback(@Body Map<String, Object> body);

        @Headers("Domain-Name: trade_center")
        @POST("news/api/news-exposure/v1")
        Observable<BaseResponse<Object>> reportNews(@Body Map<String, Object> body);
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

    /**
     * A page of pageSize news flashes of market ("hk", "us" or "a") published at or before
     * requestTime (seconds), from offset on; markets lists the markets of this build.
     */
    public Observable<BaseResponse<NewsFlashListResponse>> getNewsFlashList(int offset, long requestTime, int pageSize,
            String nextToken, String market, String markets, int zht) {
        return mBaseServices.getNewsFlashList(offset, requestTime, pageSize, nextToken, market, markets, zht)
                .compose(RxSchedulers.io_main());
    }

    /**
     * The page of a recommendation tab after the news lastNewsId published at lastPublishTime (a
     * null id: the first page); language 1 asks traditional Chinese.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Observable<BaseResponse> getRecommendFlashNews(int tabId, String lastNewsId, long lastPublishTime, int language) {
        return (Observable) mBaseServices.getRecommendFlashNews(tabId, lastNewsId, lastPublishTime, language)
                .compose(RxSchedulers.io_main());
    }

    /** A news item with its title, time, source and text. */
    public Observable<BaseResponse<NewsBean>> getNewsDetail(String newsId) {
        return mBaseServices.getNewsDetail(newsId).compose(RxSchedulers.io_main());
    }

    /** Tells that the user does not want news like newsId, for the reasons given. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Observable<BaseResponse> newsFeedback(String newsId, List reasons) {
        Map<String, Object> body = new HashMap<>();
        body.put("newsId", newsId);
        body.put("reasons", reasons);
        return (Observable) mBaseServices.newsFeedback(body).compose(RxSchedulers.io_main());
    }

    /** Reports that the news were shown, with the algorithm that recommended each. */
    public Observable<BaseResponse<Object>> reportNews(List<Map<String, String>> items) {
        Map<String, Object> body = new HashMap<>();
        body.put("items", items);
        return mBaseServices.reportNews(body).compose(RxSchedulers.io_main());
    }
}
