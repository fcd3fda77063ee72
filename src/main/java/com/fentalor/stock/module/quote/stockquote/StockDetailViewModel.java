package com.fentalor.stock.module.quote.stockquote;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fentalor.stock.module.option.fragment.IOptionViewModel;
import com.yx.quote.domainmodel.model.Stock;
import com.yx.quote.domainmodel.model.quote.QuoteInfo;

/**
 * The stock page's shared state, as its option tab reads it: the underlying, its quote, the
 * chosen maturity and kind, and the strikes a chain request asks.
 */
public class StockDetailViewModel extends ViewModel implements IOptionViewModel {

    private final MutableLiveData<Long> maturityDate = new MutableLiveData<>();
    private final MutableLiveData<QuoteInfo> relatedQuote = new MutableLiveData<>();
    private final MutableLiveData<Stock> relatedStock = new MutableLiveData<>();
    private final MutableLiveData<Integer> maturityPeriodType = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> optionChainLen = new MutableLiveData<>(0);

    @Override
    public MutableLiveData<Long> getMaturityDateLiveData() {
        return maturityDate;
    }

    @Override
    public MutableLiveData<QuoteInfo> getOptionRelatedQuote() {
        return relatedQuote;
    }

    @Override
    public MutableLiveData<Stock> getOptionRelatedStock() {
        return relatedStock;
    }

    @Override
    public MutableLiveData<Integer> getMaturityPeriodTypeLiveData() {
        return maturityPeriodType;
    }

    @Override
    public MutableLiveData<Integer> getOptionChainLen() {
        return optionChainLen;
    }
}
