/*
 * Lets only stream pushes flagged as successful through, applied after the data-source filter.
 */
package com.fentalor.stock.module.option.fragment

import com.yx.quote.domainmodel.stream.OptionChainStream
import io.reactivex.rxjava3.functions.Predicate

internal object OptionChainSuccessFilter : Predicate<OptionChainStream> {
    override fun test(t: OptionChainStream): Boolean {
        return  t.isSuccessed
    }

}
