package com.yx.quote.conduct.http;

import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.quote.conduct.http.api.response.QuoteHttpResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * The quote service's HTTP calls.
 */
public class QuoteHttpLoader extends BaseLoader<QuoteHttpLoader.QuoteService> {

    public interface QuoteService {
        @Headers("Domain-Name: quote_center")
        @POST("quote/api/auth/reset/v1")
        Observable<QuoteHttpResponse> resetQuoteAuth();
    }

    /**
     * Makes the quote service take the user's quote permissions again (after they changed).
     */
    public Observable<QuoteHttpResponse> resetQuoteAuth() {
        return mBaseServices.resetQuoteAuth().subscribeOn(Schedulers.io());
    }
}
