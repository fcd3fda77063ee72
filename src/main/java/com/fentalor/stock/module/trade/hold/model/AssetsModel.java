package com.fentalor.stock.module.trade.hold.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.trade.api.TradeLoader;
import com.fentalor.stock.module.trade.api.response.AccountAssetsResponse;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Holdings and cash of the account that trades the chosen market, shared by one screen's pages.
 * A refresh asks the server again; an answer for a market no longer chosen is dropped, and a
 * refusal (e.g. no account for the market) leaves an empty list.
 */
public class AssetsModel extends ViewModel {

    private final MutableLiveData<AccountAssetsResponse> assets = new MutableLiveData<>();
    private String market = "hk";
    private Disposable request;

    public LiveData<AccountAssetsResponse> getAssetsLiveData() {
        return assets;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public String getMarket() {
        return market;
    }

    public void refresh() {
        String asked = market;
        if (request != null) {
            request.dispose();
        }
        request = TradeLoader.get().queryAccountAssets(asked).subscribe(response -> {
            if (!asked.equals(market)) {
                return;
            }
            assets.setValue(response.isSuccess() && response.getData() != null ? response.getData() : new AccountAssetsResponse());
        }, error -> {
            if (asked.equals(market)) {
                assets.setValue(new AccountAssetsResponse());
            }
        });
    }

    @Override
    protected void onCleared() {
        if (request != null) {
            request.dispose();
        }
    }
}
