/*
 * Holds the latest-quarter finance data for one selected stock and publishes it through LiveData.
 * setStock must run before loadLatestQuarter; a different market or code clears the cached value.
 * Loading re-posts a cached result, returns early while a request is pending, and otherwise
 * fetches with retries. The pending subscription is disposed when the ViewModel is cleared.
 */
package com.fentalor.stock.module.quote.stockquote.finance;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.quote.stockquote.api.NewsHttpLoader;
import com.fentalor.stock.module.quote.stockquote.api.response.FinanceLatestQuarterResponse;
import com.yx.basic.model.http.engine.base.BaseResponse;
import com.yx.quote.domainmodel.model.Stock;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Objects;

public class StockFinanceSubViewModel extends ViewModel {

    private NewsHttpLoader newsLoader = new NewsHttpLoader();
    private MutableLiveData quarterResult = new MutableLiveData();
    private Stock stock;
    private Disposable requestDisposable;

    private void onQuarterError(Throwable throwable) {
        // Null is posted so observers still get a callback once the retries are used up.
        quarterResult.postValue(null);
    }

    private void onQuarterResponse(BaseResponse<FinanceLatestQuarterResponse> resp) {
        // An unsuccessful response posts nothing, which leaves the cache empty so the next load
        // requests again.
        if (resp.isSuccess()) {
            quarterResult.postValue(resp.getData());
        }
    }

    public void loadLatestQuarter() {
        if (stock == null) {
            return;
        }
        // Re-deliver the cached result instead of requesting again
        if (quarterResult.getValue() != null) {
            quarterResult.postValue(quarterResult.getValue());
            return;
        }
        // A live subscription means a request is still pending, so a second call does not start a
        // duplicate.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            return;
        }
        // retry(3) resubscribes up to three more times, giving at most four attempts before
        // onQuarterError runs.
        requestDisposable=newsLoader.getFinanceLatestQuarter(stock.getId())
                .retry(3L)
                .subscribe(resp -> {
                    this.onQuarterResponse(resp);
                }, throwable -> {
                    this.onQuarterError(throwable);
                });
    }


    public MutableLiveData getQuarterResult() {
        return quarterResult;
    }

    public void setStock(Stock newStock) {
        // Cached data is cleared only when market or code changes, so reselecting the same stock
        // keeps it. newStock must be non-null once a stock is set.
        if (this.stock == null || !Objects.equals(stock.getMarket(), newStock.getMarket())||!Objects.equals(stock.getCode(),newStock.getCode())) {
            this.stock = newStock;
            // setValue clears the cache immediately, so a following load sees null and fetches.
            // Unlike postValue, it must be called on the main thread.
            this.quarterResult.setValue(null);
        }
    }

    @Override
    protected void onCleared() {
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        super.onCleared();
    }

}
