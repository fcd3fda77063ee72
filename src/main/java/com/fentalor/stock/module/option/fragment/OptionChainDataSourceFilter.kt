/*
 * Lets only stream pushes marked as a data source reach the option chain watch subscription.
 */
package com.fentalor.stock.module.option.fragment

import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.functions.Predicate

internal object OptionChainDataSourceFilter : Predicate<OptionChainStream> {
    override fun test(t: OptionChainStream): Boolean {
        return t.isDataSource
    }
}
