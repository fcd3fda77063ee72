package com.fentalor.stock.utils

import io.reactivex.rxjava3.functions.Consumer

/**
 * Having an error consumer keeps failures out of RxJava's global error handler.
 */
internal class VaSubscribeErrorIgnorer : Consumer<Any> {
    override fun accept(error: Any) {
        // Ignore errors for optional VA derivative config fetch.
    }
}
