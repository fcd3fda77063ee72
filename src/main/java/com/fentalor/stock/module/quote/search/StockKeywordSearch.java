package com.fentalor.stock.module.quote.search;

import android.text.TextUtils;

import com.yx.basic.model.quote.QuoteModelHelper;
import com.yx.quote.domainmodel.manager.QuoteManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The app's stock search as a keyword is typed: a new keyword cancels the search before it; an
 * empty keyword, a failed search or an error shows no stocks. Answers arrive on the main thread.
 */
public class StockKeywordSearch {

    private final String[] markets;
    private final Consumer<List<Stock>> show;
    private Disposable search;

    public StockKeywordSearch(String[] markets, Consumer<List<Stock>> show) {
        this.markets = markets;
        this.show = show;
    }

    public void query(String keyword) {
        dispose();
        if (TextUtils.isEmpty(keyword)) {
            show.accept(new ArrayList<>());
            return;
        }
        search = QuoteModelHelper.getQuoteManager().requestStream(QuoteManager.buildStocksStream(keyword, 0, 20, markets, null, null))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> show.accept(answer.getStocks() == null ? new ArrayList<>() : answer.getStocks()),
                        error -> show.accept(new ArrayList<>()));
    }

    public void dispose() {
        if (search != null) {
            search.dispose();
        }
    }
}
