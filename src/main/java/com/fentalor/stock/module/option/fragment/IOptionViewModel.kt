package com.fentalor.stock.module.option.fragment

import androidx.lifecycle.LiveData
import com.yx.quote.domainmodel.model.Stock
import com.yx.quote.domainmodel.model.quote.QuoteInfo

/**
 * What the option-chain pages read from their host: the underlying and its quote, the chosen
 * maturity (yyyyMMdd) and maturity kind, and how many strikes a chain request asks (0 = all).
 */
interface IOptionViewModel {
    val maturityDateLiveData: LiveData<Long?>
    val optionRelatedQuote: LiveData<QuoteInfo?>
    val optionRelatedStock: LiveData<Stock?>
    val maturityPeriodTypeLiveData: LiveData<Int?>
    val optionChainLen: LiveData<Int>
}
